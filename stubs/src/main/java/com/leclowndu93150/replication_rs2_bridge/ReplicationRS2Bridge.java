// Stand-in for the RS2-Replication bridge's mod class (com.leclowndu93150.replication_rs2_bridge): registers the bridge block, which matter pipes connect to.
package com.leclowndu93150.replication_rs2_bridge;

import com.buuz135.replication.block.MatterPipeBlock;
import com.leclowndu93150.replication_rs2_bridge.block.RepRS2BridgeBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ReplicationRS2Bridge {
    public static final String MOD_ID = "replication_rs2_bridge";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    public static final DeferredHolder<Block, RepRS2BridgeBlock> REP_RS2_BRIDGE = BLOCKS.register("rep_rs2_bridge", RepRS2BridgeBlock::new);

    public ReplicationRS2Bridge(IEventBus modBus) {
        ITEMS.register("rep_rs2_bridge", () -> new BlockItem(REP_RS2_BRIDGE.get(), new Item.Properties()));
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block -> block instanceof RepRS2BridgeBlock);
    }
}

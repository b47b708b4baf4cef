// Stand-in for RepAE2Bridge's mod class (net.unfamily.repae2bridge): registers the bridge block, which matter pipes connect to.
package net.unfamily.repae2bridge;

import appeng.block.AEBaseEntityBlock;

import com.buuz135.replication.block.MatterPipeBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.unfamily.repae2bridge.block.entity.RepAE2BridgeBlockEntity;

public class RepAE2Bridge {
    public static final String MOD_ID = "repae2bridge";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Block, Block> REP_AE2_BRIDGE = BLOCKS.register("rep_ae2_bridge", () -> new AEBaseEntityBlock(RepAE2BridgeBlockEntity::new));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RepAE2BridgeBlockEntity>> REP_AE2_BRIDGE_BE =
            BLOCK_ENTITIES.register("rep_ae2_bridge", () -> BlockEntityType.Builder.of(RepAE2BridgeBlockEntity::new, REP_AE2_BRIDGE.get()).build(null));

    public RepAE2Bridge(IEventBus modBus) {
        ITEMS.register("rep_ae2_bridge", () -> new BlockItem(REP_AE2_BRIDGE.get(), new Item.Properties()));
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block -> block == REP_AE2_BRIDGE.get());
    }
}

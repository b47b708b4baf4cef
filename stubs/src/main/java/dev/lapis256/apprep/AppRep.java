// Stand-in for AppRep's mod class (dev.lapis256.apprep): registers the replication connector, which matter pipes connect to.
package dev.lapis256.apprep;

import appeng.block.AEBaseEntityBlock;

import com.buuz135.replication.block.MatterPipeBlock;

import dev.lapis256.apprep.common.block.entity.ReplicationConnectorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AppRep {
    public static final String MOD_ID = "apprep";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Block, Block> REPLICATION_CONNECTOR =
            BLOCKS.register("replication_connector", () -> new AEBaseEntityBlock(ReplicationConnectorBlockEntity::new));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReplicationConnectorBlockEntity>> REPLICATION_CONNECTOR_BE =
            BLOCK_ENTITIES.register("replication_connector", () -> BlockEntityType.Builder.of(ReplicationConnectorBlockEntity::new, REPLICATION_CONNECTOR.get()).build(null));

    public AppRep(IEventBus modBus) {
        ITEMS.register("replication_connector", () -> new BlockItem(REPLICATION_CONNECTOR.get(), new Item.Properties()));
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MatterPipeBlock.ALLOWED_CONNECTION_BLOCKS.add(block -> block == REPLICATION_CONNECTOR.get());
    }
}

package velvelin.repindex.block;

import com.buuz135.replication.block.ReplicatorBlock;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Replicator block that creates bulk replicator block entities. */
public class BulkReplicatorBlock extends ReplicatorBlock {

    /**
     * Only the block entity differs; all other behaviour comes from ReplicatorBlock.
     */
    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() {
        return BulkReplicatorBlockEntity::new;
    }
}

// Stand-in for Replication's ReplicationTerminalBlock (com.buuz135.replication.block): the terminal listing a network's patterns, matter and tasks.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ReplicationTerminalBlock extends RotatableBlock<ReplicationTerminalBlockEntity> {
    private BlockEntityType<ReplicationTerminalBlockEntity> tileType;

    public ReplicationTerminalBlock() {
        super("replication_terminal", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion(), ReplicationTerminalBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::createTile; }

    private ReplicationTerminalBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new ReplicationTerminalBlockEntity(this, tileType, pos, state);
    }
}

// Stand-in for Replication's DisintegratorBlock (com.buuz135.replication.block): the block that breaks items down into matter for the network.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.DisintegratorBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DisintegratorBlock extends RotatableBlock<DisintegratorBlockEntity> {
    private BlockEntityType<DisintegratorBlockEntity> tileType;

    public DisintegratorBlock() {
        super("disintegrator", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK), DisintegratorBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::createTile; }

    private DisintegratorBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new DisintegratorBlockEntity(this, tileType, pos, state);
    }
}

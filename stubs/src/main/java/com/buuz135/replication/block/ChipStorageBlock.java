// Stand-in for Replication's ChipStorageBlock (com.buuz135.replication.block): the chip storage, offering its memory chips' patterns to the network.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ChipStorageBlock extends RotatableBlock<ChipStorageBlockEntity> {
    private BlockEntityType<ChipStorageBlockEntity> tileType;

    public ChipStorageBlock() {
        super("chip_storage", BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK), ChipStorageBlockEntity.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory() { return this::createTile; }

    private ChipStorageBlockEntity createTile(BlockPos pos, BlockState state) {
        if (tileType == null) tileType = BlockEntityType.Builder.of(this::createTile, this).build(null);
        return new ChipStorageBlockEntity(this, tileType, pos, state);
    }
}

// Stand-in for Replication's CreativeMatterTankBlockEntity (com.buuz135.replication.block.tile): a matter tank that never runs out.
package com.buuz135.replication.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMatterTankBlockEntity extends BaseMatterTankBlockEntity<CreativeMatterTankBlockEntity> {
    public CreativeMatterTankBlockEntity(BasicTileBlock<CreativeMatterTankBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state, () -> true);
    }

    @Override
    public CreativeMatterTankBlockEntity getSelf() { return this; }
}

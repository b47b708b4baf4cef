// Stand-in for Replication's MatterTankBlockEntity (com.buuz135.replication.block.tile): the regular matter tank tile.
package com.buuz135.replication.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MatterTankBlockEntity extends BaseMatterTankBlockEntity<MatterTankBlockEntity> {
    public MatterTankBlockEntity(BasicTileBlock<MatterTankBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state, () -> false);
    }

    @Override
    public MatterTankBlockEntity getSelf() { return this; }
}

// Stand-in for Replication's matter pipe tile (com.buuz135.replication.block.tile): a pipe's element in its matter network.
package com.buuz135.replication.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MatterPipeBlockEntity extends NetworkBlockEntity<MatterPipeBlockEntity> {
    public MatterPipeBlockEntity(BasicTileBlock<MatterPipeBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
    }

    @Override
    public MatterPipeBlockEntity getSelf() { return this; }
}

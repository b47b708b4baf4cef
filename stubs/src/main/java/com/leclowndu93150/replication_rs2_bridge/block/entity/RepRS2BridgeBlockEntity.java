// Stand-in for the RS2-Replication bridge's block entity (com.leclowndu93150.replication_rs2_bridge.block.entity): a matter network block that ticks its task handler.
package com.leclowndu93150.replication_rs2_bridge.block.entity;

import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.leclowndu93150.replication_rs2_bridge.block.entity.task.ReplicationTaskHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RepRS2BridgeBlockEntity extends NetworkBlockEntity<RepRS2BridgeBlockEntity> {
    private final ReplicationTaskHandler taskHandler = new ReplicationTaskHandler(this);

    public RepRS2BridgeBlockEntity(BasicTileBlock<RepRS2BridgeBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
    }

    @Override
    public RepRS2BridgeBlockEntity getSelf() { return this; }

    public ReplicationTaskHandler getTaskHandler() { return taskHandler; }

    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, RepRS2BridgeBlockEntity blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
        taskHandler.tick();
    }
}

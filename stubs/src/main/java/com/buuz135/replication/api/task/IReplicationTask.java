// Stand-in for Replication's IReplicationTask (com.buuz135.replication.api.task): an order to replicate an item a number of times.
package com.buuz135.replication.api.task;

import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.network.MatterNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IReplicationTask {
    UUID getUuid();

    ItemStack getReplicatingStack();

    int getTotalAmount();

    int getCurrentAmount();

    Mode getMode();

    BlockPos getSource();

    boolean isInfinteMode();

    List<Long> getReplicatorsOnTask();

    Map<Long, List<MatterStack>> getStoredMatterStack();

    boolean canAcceptReplicator(BlockPos pos, int maxReplicators);

    void acceptReplicator(BlockPos pos);

    void storeMatterStacksFor(Level level, BlockPos pos, MatterNetwork network);

    void finalizeReplication(Level level, BlockPos pos, MatterNetwork network);

    enum Mode {
        SINGLE,
        MULTIPLE
    }
}

// Stand-in for Replication's ReplicationTaskManager (com.buuz135.replication.network.task): the pending replication tasks of a matter network.
package com.buuz135.replication.network.task;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;

public class ReplicationTaskManager {
    private final HashMap<String, IReplicationTask> pendingTasks = new LinkedHashMap<>();

    public HashMap<String, IReplicationTask> getPendingTasks() { return pendingTasks; }

    public IReplicationTask findTaskForReplicator(BlockPos pos, MatterNetwork network) {
        int maxReplicators = Math.max(1, network.getReplicators().size());
        for (IReplicationTask task : pendingTasks.values()) {
            if (task.canAcceptReplicator(pos, maxReplicators)) return task;
        }
        return null;
    }
}

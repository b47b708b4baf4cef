// Stand-in for the RS2-Replication bridge's ReplicationTaskHandler (com.leclowndu93150.replication_rs2_bridge.block.entity.task): queues pattern requests;
// ticked by its bridge, it turns them into replication tasks on the bridge's matter network once requestCounterTicks has run down.
package com.leclowndu93150.replication_rs2_bridge.block.entity.task;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.leclowndu93150.replication_rs2_bridge.block.entity.RepRS2BridgeBlockEntity;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public class ReplicationTaskHandler {
    private final RepRS2BridgeBlockEntity owner;
    private final Map<ResourceKey, Long> requests = new LinkedHashMap<>();
    private int requestCounterTicks;

    public ReplicationTaskHandler(RepRS2BridgeBlockEntity owner) { this.owner = owner; }

    public void queuePatternRequest(ResourceKey resource, long amount) {
        if (resource == null || amount <= 0) return;
        requests.merge(resource, amount, Long::sum);
        requestCounterTicks = 0;
    }

    public void tick() {
        MatterNetwork network = owner.getNetwork();
        if (requests.isEmpty() || network == null) return;
        if (requestCounterTicks > 0) {
            requestCounterTicks--;
            return;
        }
        for (Map.Entry<ResourceKey, Long> request : requests.entrySet()) {
            if (!(request.getKey() instanceof ItemResource item)) continue;
            int amount = (int) Math.min(Integer.MAX_VALUE, request.getValue());
            ReplicationTask task = new ReplicationTask(item.toItemStack(1), amount,
                    amount > 1 ? IReplicationTask.Mode.MULTIPLE : IReplicationTask.Mode.SINGLE, owner.getBlockPos(), false);
            network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            network.onTaskValueChanged(task, (ServerLevel) owner.getLevel());
        }
        requests.clear();
    }
}

// Stand-in for the RS2-Replication bridge's ReplicationTaskHandler (com.leclowndu93150.replication_rs2_bridge.block.entity.task): queues pattern requests.
package com.leclowndu93150.replication_rs2_bridge.block.entity.task;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReplicationTaskHandler {
    private final Map<ResourceKey, Long> requests = new LinkedHashMap<>();
    private int requestCounterTicks;

    public void queuePatternRequest(ResourceKey resource, long amount) {
        if (resource == null || amount <= 0) return;
        requests.merge(resource, amount, Long::sum);
        requestCounterTicks = 0;
    }
}

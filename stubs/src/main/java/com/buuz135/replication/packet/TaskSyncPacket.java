// Stand-in for Replication's TaskSyncPacket (com.buuz135.replication.packet): sends a network's replication task state to a client.
package com.buuz135.replication.packet;

import com.buuz135.replication.api.task.IReplicationTask;
import com.hrznstudio.titanium.network.Message;

import java.util.HashMap;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TaskSyncPacket extends Message {
    public static HashMap<String, HashMap<String, IReplicationTask>> CLIENT_TASK_STORAGE = new HashMap<>();

    public String network;
    public IReplicationTask task;

    public TaskSyncPacket(String network, IReplicationTask task) {
        this.network = network;
        this.task = task;
    }

    @Override
    protected void handleMessage(IPayloadContext context) {
        context.enqueueWork(() -> {
            HashMap<String, IReplicationTask> tasks = CLIENT_TASK_STORAGE.computeIfAbsent(network, key -> new HashMap<>());
            String id = task.getUuid().toString();
            if (task.getCurrentAmount() >= task.getTotalAmount()) tasks.remove(id);
            else tasks.put(id, task);
        });
    }
}

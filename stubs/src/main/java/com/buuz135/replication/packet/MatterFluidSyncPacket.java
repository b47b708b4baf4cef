// Stand-in for Replication's MatterFluidSyncPacket (com.buuz135.replication.packet): sends a network's stored matter amounts to a client.
package com.buuz135.replication.packet;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.hrznstudio.titanium.network.Message;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MatterFluidSyncPacket extends Message {
    public static HashMap<String, HashMap<IMatterType, Long>> CLIENT_MATTER_STORAGE = new HashMap<>();

    public String network;
    public HashMap<IMatterType, Long> values;

    public MatterFluidSyncPacket(String network, HashMap<IMatterType, Long> values) {
        this.network = network;
        this.values = values;
    }

    @Override
    protected void handleMessage(IPayloadContext context) {
        context.enqueueWork(() -> {
            CLIENT_MATTER_STORAGE.computeIfAbsent(network, key -> new HashMap<>()).putAll(values);
            if (Minecraft.getInstance().screen instanceof ReplicationTerminalScreen screen) screen.refreshTanks();
        });
    }
}

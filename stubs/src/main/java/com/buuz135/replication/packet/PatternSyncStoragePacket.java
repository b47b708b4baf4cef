// Stand-in for Replication's PatternSyncStoragePacket (com.buuz135.replication.packet): sends one pattern holder's patterns to a client terminal.
package com.buuz135.replication.packet;

import com.buuz135.replication.client.gui.ReplicationTerminalScreen;
import com.hrznstudio.titanium.network.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PatternSyncStoragePacket extends Message {
    public static HashMap<String, HashMap<Long, List<ItemStack>>> CLIENT_PATTERN_STORAGE = new HashMap<>();

    public String network;
    public long position;
    public PatternList patterns;

    public PatternSyncStoragePacket(String network, long position, List<ItemStack> patterns) {
        this.network = network;
        this.position = position;
        this.patterns = new PatternList(patterns);
    }

    @Override
    protected void handleMessage(IPayloadContext context) {
        context.enqueueWork(() -> {
            CLIENT_PATTERN_STORAGE.computeIfAbsent(network, key -> new HashMap<>()).put(position, new ArrayList<>(patterns.patterns));
            if (Minecraft.getInstance().screen instanceof ReplicationTerminalScreen screen) screen.refreshPatterns();
        });
    }

    public static class PatternList {
        public List<ItemStack> patterns;

        public PatternList(List<ItemStack> patterns) {
            this.patterns = patterns;
        }
    }
}

// Stand-in for Titanium's NetworkHandler (com.hrznstudio.titanium.network): a mod's message channel; a message sent to a player is handled by the in-process client.
package com.hrznstudio.titanium.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class NetworkHandler {
    private final String modId;
    private final Map<ServerPlayer, List<Message>> sent = new WeakHashMap<>();

    public NetworkHandler(String modId) { this.modId = modId; }

    public void sendTo(Message message, ServerPlayer player) {
        synchronized (sent) { sent.computeIfAbsent(player, key -> new ArrayList<>()).add(message); }
        message.handleMessage(new ClientContext());
    }

    /** The messages sent to that player so far, in order. */
    public List<Message> sentTo(ServerPlayer player) {
        synchronized (sent) { return List.copyOf(sent.getOrDefault(player, List.of())); }
    }

    // The receiving client's side of a message: work runs at once, as on the client thread.
    private static final class ClientContext implements IPayloadContext {
        @Override public Player player() { return Minecraft.getInstance().player; }
        @Override public void reply(CustomPacketPayload payload) { throw new UnsupportedOperationException("Titanium messages get no replies"); }
        @Override public void disconnect(Component reason) {}
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        @Override public void finishCurrentTask(ConfigurationTask.Type type) {}
    }
}

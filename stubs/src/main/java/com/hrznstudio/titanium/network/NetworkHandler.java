// Stand-in for Titanium's NetworkHandler (com.hrznstudio.titanium.network): a mod's message channel; a message sent to a player is handled by the in-process
// client when it is that player's, one sent to the server by the server with the in-process client's player.
package com.hrznstudio.titanium.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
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
        if (player.localClient() != null) message.handleMessage(new Context(Minecraft.getInstance().player));
    }

    public void sendToServer(Message message) {
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        if (client != null) message.handleMessage(new Context(client.getConnection().getPlayer()));
    }

    /** The messages sent to that player so far, in order. */
    public List<Message> sentTo(ServerPlayer player) {
        synchronized (sent) { return List.copyOf(sent.getOrDefault(player, List.of())); }
    }

    // The receiving side of a message: work runs at once, as on that side's main thread.
    private record Context(Player player) implements IPayloadContext {
        @Override public void reply(CustomPacketPayload payload) { throw new UnsupportedOperationException("Titanium messages get no replies"); }
        @Override public void disconnect(Component reason) {}
        @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        @Override public void finishCurrentTask(ConfigurationTask.Type type) {}
    }
}

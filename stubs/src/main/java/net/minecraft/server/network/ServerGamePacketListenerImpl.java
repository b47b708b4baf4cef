// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's server-side connection; payloads sent are kept in an outbox.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Set<ResourceLocation> channels = ConcurrentHashMap.newKeySet();
    private final List<CustomPacketPayload> sent = Collections.synchronizedList(new ArrayList<>());

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public void addChannel(ResourceLocation id) { channels.add(id); }
    public boolean hasChannel(ResourceLocation id) { return channels.contains(id); }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return hasChannel(type.id()); }

    public void send(CustomPacketPayload payload) { sent.add(payload); }
    public List<CustomPacketPayload> sentPayloads() { return sent; }
}

// Stand-in for Minecraft's ServerGamePacketListenerImpl (net.minecraft.server.network): a player's server side of the connection in play.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    /**
     * Takes no server, unlike Minecraft's constructor; like it, points the player's connection
     * field at this listener.
     */
    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public Connection getConnection() { return connection; }
    public boolean hasChannel(ResourceLocation id) { return connection.hasChannel(id); }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return hasChannel(type.id()); }
    public void send(CustomPacketPayload payload) { connection.send(payload, true); }
    public void disconnect(Component reason) { connection.disconnect(reason); }
}

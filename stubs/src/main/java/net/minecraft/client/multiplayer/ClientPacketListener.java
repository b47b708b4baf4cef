// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client's side of the connection in play.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }
    public void send(CustomPacketPayload payload) { connection.send(payload, false); }
}

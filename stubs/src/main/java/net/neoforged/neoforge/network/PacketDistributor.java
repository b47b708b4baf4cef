// Stand-in for NeoForge's PacketDistributor (net.neoforged.neoforge.network): sends payloads to a player or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Each payload goes out as its own packet here, whereas NeoForge wraps several payloads
        // into one bundle packet.
        player.connection.send(payload);
        for (CustomPacketPayload next : more) player.connection.send(next);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        var connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send " + payload.type() + " without a server connection");
        connection.send(payload);
        for (CustomPacketPayload next : more) connection.send(next);
    }
}

// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client's connection; payloads sent are kept in an outbox.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final List<CustomPacketPayload> sent = Collections.synchronizedList(new ArrayList<>());

    public void send(CustomPacketPayload payload) { sent.add(payload); }
    public List<CustomPacketPayload> sentPayloads() { return sent; }
}

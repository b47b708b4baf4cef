// Stand-in for Titanium's NetworkHandler (com.hrznstudio.titanium.network): a mod's packet channel.
package com.hrznstudio.titanium.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkHandler {
    private final String modId;

    public NetworkHandler(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    // Networking to a client is out of the stand-in's reach: sending is a neutral no-op.
    public void sendTo(Message message, ServerPlayer player) {
    }
}

// Stand-in for NeoForge's ServerStoppedEvent (net.neoforged.neoforge.event.server): the server has fully stopped.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}

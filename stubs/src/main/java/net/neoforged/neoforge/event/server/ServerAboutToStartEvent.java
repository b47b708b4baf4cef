// Stand-in for NeoForge's ServerAboutToStartEvent (net.neoforged.neoforge.event.server): the server is about to load its worlds.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) { super(server); }
}

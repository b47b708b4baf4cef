// Stand-in for NeoForge's ClientTickEvent (net.neoforged.neoforge.client.event): fired around each client tick (only the after-tick form is used).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}

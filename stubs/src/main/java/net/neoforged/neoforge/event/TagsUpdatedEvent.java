// Stand-in for NeoForge's TagsUpdatedEvent (net.neoforged.neoforge.event): tags were (re)bound, on the server or from a client packet.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final UpdateCause updateCause;

    public TagsUpdatedEvent(UpdateCause updateCause) { this.updateCause = updateCause; }

    public enum UpdateCause { SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED }
}

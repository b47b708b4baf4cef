// Stand-in for NeoForge's PayloadRegistrar (net.neoforged.neoforge.network.registration): records payload types, codecs and handlers per phase and direction.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Entries are only kept in this list, whereas NeoForge's registrar passes each one to its network
 * registry and also offers bidirectional registration and the versioned, optional and executesOn
 * settings.
 */
public class PayloadRegistrar {
    private final String version;
    private final List<Registration> registrations = new ArrayList<>();

    public PayloadRegistrar(String version) { this.version = version; }

    public String version() { return version; }
    public List<Registration> registrations() { return Collections.unmodifiableList(registrations); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Phase.PLAY, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Phase.PLAY, false);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Phase.CONFIGURATION, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, Phase.CONFIGURATION, false);
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler, Phase phase, boolean toClient) {
        for (Registration r : registrations) {
            if (r.type().equals(type) && r.phase() == phase) throw new IllegalStateException("Payload " + type + " already registered for " + phase);
        }
        registrations.add(new Registration(type, codec, handler, phase, toClient));
        return this;
    }

    public enum Phase { CONFIGURATION, PLAY }

    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> handler, Phase phase, boolean toClient) {
    }
}

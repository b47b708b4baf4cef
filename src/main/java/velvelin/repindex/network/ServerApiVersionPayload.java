/*
 * Carries the server's API, replication and mod version strings to the client during connection
 * configuration. VersionCheckTask sends local(), and on the client handle compares the received
 * strings with the client's own through handshakeMatches. Any mismatch disconnects, listing the
 * server's mod version first and the client's second. A match replies with
 * ClientApiVersionPayload.local().
 */
package velvelin.repindex.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.Repindex;

public record ServerApiVersionPayload(String apiVersion, String replicationVersion, String modVersion) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerApiVersionPayload> TYPE = new CustomPacketPayload.Type<>(RepindexNetwork.id("server_version"));
    /**
     * Three UTF-8 strings, written and read in field order: API, replication, then mod version.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerApiVersionPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ServerApiVersionPayload::apiVersion, ByteBufCodecs.STRING_UTF8, ServerApiVersionPayload::replicationVersion, ByteBufCodecs.STRING_UTF8, ServerApiVersionPayload::modVersion, ServerApiVersionPayload::new);

    public static ServerApiVersionPayload local() {
        return new ServerApiVersionPayload("1.0.2", Repindex.replicationVersion(), Repindex.modVersion());
    }

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerApiVersionPayload payload, IPayloadContext ctx) {
        if (!RepindexNetwork.handshakeMatches(payload.apiVersion(), payload.replicationVersion(), payload.modVersion())) {
            RepindexNetwork.reject(ctx, payload.modVersion(), Repindex.modVersion());
            return;
        }
        ctx.reply(ClientApiVersionPayload.local());
    }
}

/*
 * Version handshake the client sends to the server, holding three UTF-8 strings: the API,
 * replication and mod versions. A composite codec encodes them in field order. local() builds the
 * client's own values. handle checks them with RepindexNetwork.handshakeMatches, then either calls
 * RepindexNetwork.reject with both mod versions or finishes the VersionCheckTask so configuration
 * can continue.
 */
package velvelin.repindex.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.Repindex;

/** Client → server protocol handshake. */
public record ClientApiVersionPayload(String apiVersion, String replicationVersion, String modVersion) implements CustomPacketPayload {
    public static final Type<ClientApiVersionPayload> TYPE = new Type<>(RepindexNetwork.id("client_version"));

    /**
     * The composite codec writes and reads the three strings in the order listed, which must match
     * the constructor's parameter order.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientApiVersionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ClientApiVersionPayload::apiVersion,
            ByteBufCodecs.STRING_UTF8, ClientApiVersionPayload::replicationVersion,
            ByteBufCodecs.STRING_UTF8, ClientApiVersionPayload::modVersion,
            ClientApiVersionPayload::new
    );

    public static ClientApiVersionPayload local() {
        // The API version is a fixed literal while the other two values come from Repindex at run
        // time; both sides must yield matching values for handshakeMatches to pass.
        return new ClientApiVersionPayload("1.0.2", Repindex.replicationVersion(), Repindex.modVersion());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Unlike the other handlers, this one does its work directly instead of through enqueueWork.
     */
    public static void handle(ClientApiVersionPayload payload, IPayloadContext context) {
        // On a mismatch, reject is called and the method returns before finishCurrentTask, so the
        // VersionCheckTask is finished only after a successful match.
        if (!RepindexNetwork.handshakeMatches(payload.apiVersion(), payload.replicationVersion(), payload.modVersion())) {
            RepindexNetwork.reject(context, Repindex.modVersion(), payload.modVersion());
            return;
        }
        context.finishCurrentTask(VersionCheckTask.TYPE);
    }
}

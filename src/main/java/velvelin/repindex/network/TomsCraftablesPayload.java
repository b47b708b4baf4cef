/*
 * Sends the client a list of item id strings, encoded as a VarInt count followed by each id as a
 * UTF string. The decoder throws DecoderException for any count below zero or above MAX_IDS before
 * allocating the list, so a count read from the stream cannot size an arbitrarily large ArrayList.
 * handle defers the update to the client's game thread with enqueueWork and passes the decoded
 * list to ClientTomsCraftables.replaceStock.
 */
package velvelin.repindex.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.client.ClientTomsCraftables;

public record TomsCraftablesPayload(List<String> itemIds) implements CustomPacketPayload {
    public static final int MAX_IDS = 4096;
    public static final CustomPacketPayload.Type<TomsCraftablesPayload> TYPE = new CustomPacketPayload.Type<>(RepindexNetwork.id("toms_craftables"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TomsCraftablesPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeVarInt(payload.itemIds().size());
            for (String id : payload.itemIds()) buf.writeUtf(id);
        },
        buf -> {
            int size = buf.readVarInt();
            if (size < 0 || size > MAX_IDS) throw new DecoderException("repindex toms_craftables size " + size);
            List<String> ids = new ArrayList<>(size);
            for (int i = 0; i < size; i++) ids.add(buf.readUtf());
            return new TomsCraftablesPayload(ids);
        }
    );

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TomsCraftablesPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientTomsCraftables.replaceStock(payload.itemIds()));
    }
}

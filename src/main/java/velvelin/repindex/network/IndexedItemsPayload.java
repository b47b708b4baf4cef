/*
 * Carries a mode byte and a list of item id strings from server to client. On the main thread the
 * client applies them with ClientIndexedItems.apply as a replace, add or remove update. The
 * decoder caps the count at MAX_IDS and throws DecoderException beyond it, while the encoder
 * writes any size, so a sender must keep each payload within that limit.
 */
package velvelin.repindex.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.client.ClientIndexedItems;

/**
 * Server → client transmission of indexed item IDs, applied as a replace, add or remove update.
 */
public record IndexedItemsPayload(byte mode, List<String> itemIds) implements CustomPacketPayload {
    public static final byte REPLACE = 0;
    public static final byte ADD = 1;
    public static final byte REMOVE = 2;
    /**
     * The most ids the decoder accepts in one payload; 16,384 entries pass, and 16,385 fail the
     * whole packet.
     */
    public static final int MAX_IDS = 16_384;

    public static final Type<IndexedItemsPayload> TYPE = new Type<>(RepindexNetwork.id("indexed_items"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IndexedItemsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Layout: mode byte, VarInt count, then each id as a UTF string; the decoder reads
                // the same sequence.
                buf.writeByte(payload.mode());
                buf.writeVarInt(payload.itemIds().size());
                for (String id : payload.itemIds()) {
                    buf.writeUtf(id);
                }
            },
            buf -> {
                // The mode byte is not checked against the three constants here; apply receives
                // whatever value was sent.
                byte mode = buf.readByte();
                int size = buf.readVarInt();
                // The count is checked before the list is allocated, so a negative or oversized
                // value never reaches the ArrayList constructor. For example, size -1 and size
                // 20,000 both throw.
                if (size < 0 || size > MAX_IDS) {
                    throw new DecoderException("repindex indexed_items size " + size);
                }
                List<String> ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ids.add(buf.readUtf());
                }
                return new IndexedItemsPayload(mode, ids);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(IndexedItemsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientIndexedItems.apply(payload.mode(), payload.itemIds()));
    }
}

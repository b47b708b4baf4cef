/*
 * Server-to-client answer to a can-queue question, holding the recipe id, the allowed and
 * stackBusy flags and a list of item id strings. The codec writes the fields in a fixed order and
 * the decoder reads them back in that same order. On the main thread the handler hands all four
 * values to CfbKitchenQueueClient.applyAsk, but only while the kitchen mod is loaded.
 */
package velvelin.repindex.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.compat.cfb.CfbKitchenQueueClient;

public record CfbKitchenCanQueueReplyPayload(
        ResourceLocation recipeId,
        boolean allowed,
        boolean stackBusy,
        List<String> tomsItems
) implements CustomPacketPayload {
    public static final Type<CfbKitchenCanQueueReplyPayload> TYPE = new Type<>(RepindexNetwork.id("cfb_kitchen_can_queue_reply"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CfbKitchenCanQueueReplyPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeResourceLocation(payload.recipeId());
                buf.writeBoolean(payload.allowed());
                buf.writeBoolean(payload.stackBusy());
                // A null list is encoded as empty, so the decoded payload always carries a
                // non-null list, possibly with zero entries.
                List<String> items = payload.tomsItems() == null ? List.of() : payload.tomsItems();
                // Layout of the list: a VarInt count followed by that many UTF strings; the
                // decoder relies on the count to know when to stop.
                buf.writeVarInt(items.size());
                for (String id : items) {
                    buf.writeUtf(id);
                }
            },
            buf -> {
                // Reads mirror the writes: id, allowed, stackBusy, then count and strings.
                // Swapping any two steps on either side would misread every later field.
                ResourceLocation recipeId = buf.readResourceLocation();
                boolean allowed = buf.readBoolean();
                boolean stackBusy = buf.readBoolean();
                int size = buf.readVarInt();
                // The decoded list is a mutable ArrayList sized from the received count, unlike
                // the List.of used for a null list when sending.
                ArrayList<String> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(buf.readUtf());
                }
                return new CfbKitchenCanQueueReplyPayload(recipeId, allowed, stackBusy, items);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CfbKitchenCanQueueReplyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The reply is applied only while the kitchen mod is loaded; no sender or player check
            // is made before applyAsk.
            if (!ModList.get().isLoaded("cookingforblockheads")) {
                return;
            }
            CfbKitchenQueueClient.applyAsk(
                    payload.recipeId(),
                    payload.allowed(),
                    payload.stackBusy(),
                    payload.tomsItems()
            );
        });
    }
}

/*
 * Client-to-server order to add a kitchen recipe to the queue, with the recipe id and a stack
 * flag. The handler works on the main game thread. It ignores the order when the kitchen mod is
 * absent or the sender is not a ServerPlayer, and otherwise calls CfbKitchenQueue.queue.
 */
package velvelin.repindex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.compat.cfb.CfbKitchenQueue;

public record CfbKitchenQueuePayload(ResourceLocation recipeId, boolean stack) implements CustomPacketPayload {
    public static final Type<CfbKitchenQueuePayload> TYPE = new Type<>(RepindexNetwork.id("cfb_kitchen_queue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CfbKitchenQueuePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeResourceLocation(payload.recipeId());
                buf.writeBoolean(payload.stack());
            },
            buf -> new CfbKitchenQueuePayload(buf.readResourceLocation(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CfbKitchenQueuePayload payload, IPayloadContext context) {
        // Queue changes are made on the main game thread, not on the network thread.
        context.enqueueWork(() -> {
            // Without the kitchen mod loaded, the order is dropped silently.
            if (!ModList.get().isLoaded("cookingforblockheads")) {
                return;
            }
            // Only a ServerPlayer sender is forwarded; any other context player is ignored.
            if (context.player() instanceof ServerPlayer player) {
                CfbKitchenQueue.queue(player, payload.recipeId(), payload.stack());
            }
        });
    }
}

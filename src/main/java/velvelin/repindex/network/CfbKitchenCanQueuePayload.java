/*
 * Client-to-server request asking whether one kitchen recipe may be queued, carrying only the
 * recipe id. The handler defers to the main game thread. There it drops the request when the
 * kitchen mod is absent, and otherwise passes the id to CfbKitchenQueue.ask for a server-side
 * sender.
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

public record CfbKitchenCanQueuePayload(ResourceLocation recipeId) implements CustomPacketPayload {
    public static final Type<CfbKitchenCanQueuePayload> TYPE = new Type<>(RepindexNetwork.id("cfb_kitchen_can_queue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CfbKitchenCanQueuePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeResourceLocation(payload.recipeId()),
            buf -> new CfbKitchenCanQueuePayload(buf.readResourceLocation())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CfbKitchenCanQueuePayload payload, IPayloadContext context) {
        // enqueueWork moves the body onto the main game thread, so the queue logic never runs on
        // the network thread that decoded the packet.
        context.enqueueWork(() -> {
            // When the kitchen mod is not loaded, the request is ignored with no answer, so the
            // compat code is reached only while that mod is present.
            if (!ModList.get().isLoaded("cookingforblockheads")) {
                return;
            }
            // Only a ServerPlayer sender is served; any other context player makes the request a
            // no-op.
            if (context.player() instanceof ServerPlayer player) {
                CfbKitchenQueue.ask(player, payload.recipeId());
            }
        });
    }
}

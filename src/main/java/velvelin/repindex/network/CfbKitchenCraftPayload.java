/*
 * Client-to-server order to craft a kitchen recipe, carrying the recipe id and a stack flag. The
 * handler runs on the main game thread. It ignores the order when the kitchen mod is missing or
 * the sender is not a ServerPlayer, and otherwise forwards both values to CfbKitchenCraft.craft.
 */
package velvelin.repindex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.compat.cfb.CfbKitchenCraft;

public record CfbKitchenCraftPayload(ResourceLocation recipeId, boolean stack) implements CustomPacketPayload {
    public static final Type<CfbKitchenCraftPayload> TYPE = new Type<>(RepindexNetwork.id("cfb_kitchen_craft"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CfbKitchenCraftPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeResourceLocation(payload.recipeId());
                buf.writeBoolean(payload.stack());
            },
            buf -> new CfbKitchenCraftPayload(buf.readResourceLocation(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CfbKitchenCraftPayload payload, IPayloadContext context) {
        // The craft runs on the main game thread rather than the network thread.
        context.enqueueWork(() -> {
            // Without the kitchen mod loaded, the order is dropped silently.
            if (!ModList.get().isLoaded("cookingforblockheads")) {
                return;
            }
            // Only a ServerPlayer sender reaches CfbKitchenCraft.craft; other senders are ignored.
            if (context.player() instanceof ServerPlayer player) {
                CfbKitchenCraft.craft(player, payload.recipeId(), payload.stack());
            }
        });
    }
}

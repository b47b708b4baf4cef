/*
 * Empty client-to-server request that opens a remote indexer from a keybind. The unit codec writes
 * no bytes. On the main thread the handler looks for a remote with
 * RemoteIndexerItem.findForKeybind. It shows a translated action-bar message when none is found
 * and otherwise opens the remote for the sender.
 */
package velvelin.repindex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.item.RemoteIndexerItem;

public record RemoteOpenPayload() implements CustomPacketPayload {
    public static final Type<RemoteOpenPayload> TYPE = new Type<>(RepindexNetwork.id("remote_open"));
    /**
     * StreamCodec.unit encodes nothing and always decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteOpenPayload> STREAM_CODEC = StreamCodec.unit(new RemoteOpenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RemoteOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer sender can open the remote; other senders are ignored.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack remote = RemoteIndexerItem.findForKeybind(player);
            // An empty stack means no remote was found. Passing true shows the message above the
            // hotbar instead of in chat.
            if (remote.isEmpty()) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_indexer.not_found"), true);
                return;
            }

            RemoteIndexerItem.open(player, remote, null);
        });
    }
}

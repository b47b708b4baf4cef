/*
 * Client-to-server message selecting a tab in the remote indexer menu, sent as a single VarInt. On
 * the main thread it is applied to the sender's open menu, but only when that menu is a
 * RemoteIndexerMenu.
 */
package velvelin.repindex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import velvelin.repindex.menu.RemoteIndexerMenu;

public record RemoteTabPayload(int tab) implements CustomPacketPayload {
    public static final Type<RemoteTabPayload> TYPE = new Type<>(RepindexNetwork.id("remote_tab"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteTabPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RemoteTabPayload::tab,
            RemoteTabPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RemoteTabPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a ServerPlayer sender is served; any other context player makes the message a
            // no-op.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // If the sender has closed or changed menus, the tab is dropped. Otherwise the raw
            // value goes to setTab unchecked.
            if (player.containerMenu instanceof RemoteIndexerMenu menu) {
                menu.setTab(payload.tab());
            }
        });
    }
}

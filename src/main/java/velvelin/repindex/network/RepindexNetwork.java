/*
 * Registers the mod's payloads and configuration task, and pushes a player's indexed item ids to
 * their client as registry-key strings. Full syncs read the owner's complete id list from
 * PlayerPatternLibraryData and send it in chunks. The add and remove helpers send small deltas,
 * and only to online players. Every send first checks that the player's connection has the
 * payload's channel. The handshake helpers compare the version strings exchanged during
 * configuration and disconnect on any difference.
 */
package velvelin.repindex.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import velvelin.repindex.Repindex;
import velvelin.repindex.library.PlayerPatternLibraryData;

public final class RepindexNetwork {
    /**
     * Base for every payload and task id: id() appends a sub-path to it, so id("server_version")
     * yields repindex:main/server_version.
     */
    public static final ResourceLocation CHANNEL = ResourceLocation.fromNamespaceAndPath("repindex", "main");
    /**
     * Largest number of ids put in one IndexedItemsPayload during a full sync.
     */
    public static final int INDEXED_CHUNK = 512;

    private RepindexNetwork() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CHANNEL.getNamespace(), CHANNEL.getPath() + "/" + path);
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Protocol version string handed to the registrar. Configuration payloads carry the
        // handshake and play payloads carry item lists and remote requests; the registrar method
        // fixes each payload's direction.
        PayloadRegistrar r = event.registrar("8");
        r.configurationToClient(ServerApiVersionPayload.TYPE, ServerApiVersionPayload.STREAM_CODEC, ServerApiVersionPayload::handle);
        r.configurationToServer(ClientApiVersionPayload.TYPE, ClientApiVersionPayload.STREAM_CODEC, ClientApiVersionPayload::handle);
        r.playToClient(IndexedItemsPayload.TYPE, IndexedItemsPayload.STREAM_CODEC, IndexedItemsPayload::handle);
        r.playToServer(RemoteTaskCreatePayload.TYPE, RemoteTaskCreatePayload.STREAM_CODEC, RemoteTaskCreatePayload::handle);
        r.playToServer(RemoteTabPayload.TYPE, RemoteTabPayload.STREAM_CODEC, RemoteTabPayload::handle);
        r.playToServer(RemoteOpenPayload.TYPE, RemoteOpenPayload.STREAM_CODEC, RemoteOpenPayload::handle);
        r.playToServer(CfbKitchenQueuePayload.TYPE, CfbKitchenQueuePayload.STREAM_CODEC, CfbKitchenQueuePayload::handle);
        r.playToServer(CfbKitchenCraftPayload.TYPE, CfbKitchenCraftPayload.STREAM_CODEC, CfbKitchenCraftPayload::handle);
        r.playToServer(CfbKitchenCanQueuePayload.TYPE, CfbKitchenCanQueuePayload.STREAM_CODEC, CfbKitchenCanQueuePayload::handle);
        r.playToClient(CfbKitchenCanQueueReplyPayload.TYPE, CfbKitchenCanQueueReplyPayload.STREAM_CODEC, CfbKitchenCanQueueReplyPayload::handle);
        r.playToClient(TomsCraftablesPayload.TYPE, TomsCraftablesPayload.STREAM_CODEC, TomsCraftablesPayload::handle);
    }

    /**
     * Adds the version check, so the server sends its version payload while the connection is
     * still configuring.
     */
    public static void registerTasks(RegisterConfigurationTasksEvent event) {
        event.register(new VersionCheckTask());
    }

    /**
     * Replaces whatever list the client holds. With no library data or no ids it still sends one
     * empty REPLACE, so the client's list is cleared. Example: 1100 ids go out as 0..512 REPLACE,
     * then 512..1024 ADD and 1024..1100 ADD.
     */
    public static void syncIndexedItems(ServerPlayer player) {
        if (!canSend(player)) return;
        PlayerPatternLibraryData data = PlayerPatternLibraryData.get(player.server, player.getUUID());
        List<String> ids = data == null ? List.of() : data.completeItemIds(player.getUUID());
        if (ids.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new IndexedItemsPayload(IndexedItemsPayload.REPLACE, List.of()));
            return;
        }
        // First chunk (mode 0) replaces the client's list, the remaining chunks (mode 1) are appended.
        int first = Math.min(INDEXED_CHUNK, ids.size());
        // subList is a view of ids, so each chunk is copied into its own ArrayList before it goes
        // into a payload.
        PacketDistributor.sendToPlayer(player, new IndexedItemsPayload(IndexedItemsPayload.REPLACE, new ArrayList<>(ids.subList(0, first))));
        for (int i = first; i < ids.size(); i += INDEXED_CHUNK) {
            int end = Math.min(i + INDEXED_CHUNK, ids.size());
            PacketDistributor.sendToPlayer(player, new IndexedItemsPayload(IndexedItemsPayload.ADD, new ArrayList<>(ids.subList(i, end))));
        }
    }

    /**
     * Single-item delta helpers. Both do nothing for an empty stack, a null server or owner, or a
     * player who is offline or lacks the channel.
     */
    public static void addIndexedItem(MinecraftServer server, UUID owner, ItemStack stack) {
        sendDelta(server, owner, IndexedItemsPayload.ADD, stack);
    }

    public static void removeIndexedItem(MinecraftServer server, UUID owner, ItemStack stack) {
        sendDelta(server, owner, IndexedItemsPayload.REMOVE, stack);
    }

    /**
     * Sends one REMOVE payload for several stacks. A LinkedHashSet drops duplicate ids while
     * keeping first-seen order, and stacks without an id are skipped. All ids go in a single
     * payload, and nothing is sent if none remain.
     */
    public static void removeIndexedItems(MinecraftServer server, UUID owner, List<ItemStack> stacks) {
        if (server == null || owner == null || stacks == null || stacks.isEmpty()) return;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (!canSend(player)) return;
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        for (ItemStack stack : stacks) {
            String id = itemId(stack);
            if (id != null) unique.add(id);
        }
        List<String> ids = new ArrayList<>(unique);
        if (!ids.isEmpty()) PacketDistributor.sendToPlayer(player, new IndexedItemsPayload(IndexedItemsPayload.REMOVE, ids));
    }

    /**
     * True only when all three strings equal this side's values exactly; the API string is the
     * same fixed value that ServerApiVersionPayload.local() sends.
     */
    static boolean handshakeMatches(String apiVersion, String replicationVersion, String modVersion) {
        return "1.0.2".equals(apiVersion)
            && Repindex.replicationVersion().equals(replicationVersion)
            && Repindex.modVersion().equals(modVersion);
    }

    /**
     * Logs both mod versions, then disconnects with a translatable reason whose arguments are the
     * server's mod version followed by the client's.
     */
    static void reject(IPayloadContext ctx, String serverMod, String clientMod) {
        Repindex.LOGGER.warn("Rejecting connection: server RepIndex v{} client RepIndex v{} (API {} / Replication {})", serverMod, clientMod, "1.0.2", Repindex.replicationVersion());
        ctx.disconnect(Component.translatable("disconnect.repindex.version_mismatch", serverMod, clientMod));
    }

    private static void sendDelta(MinecraftServer server, UUID owner, byte mode, ItemStack stack) {
        String id = itemId(stack);
        if (server == null || owner == null || id == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (!canSend(player)) return;
        PacketDistributor.sendToPlayer(player, new IndexedItemsPayload(mode, List.of(id)));
    }

    /**
     * Checks the TomsCraftablesPayload channel rather than the indexed-items one, and sends a null
     * list as an empty one.
     */
    public static void sendTomsCraftables(ServerPlayer player, List<String> itemIds) {
        if (!canSend(player, TomsCraftablesPayload.TYPE)) return;
        PacketDistributor.sendToPlayer(player, new TomsCraftablesPayload(itemIds == null ? List.of() : itemIds));
    }

    private static boolean canSend(ServerPlayer player) {
        return canSend(player, IndexedItemsPayload.TYPE);
    }

    /**
     * A missing player or connection, or any Throwable from hasChannel, counts as unable to
     * receive, so callers skip the send without an error.
     */
    private static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        if (player == null || player.connection == null) return false;
        try {
            return player.connection.hasChannel(type);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the item's registry key as a namespace:path string, or null for a null or empty
     * stack or when the registry gives no key.
     */
    private static String itemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key == null ? null : key.toString();
    }
}

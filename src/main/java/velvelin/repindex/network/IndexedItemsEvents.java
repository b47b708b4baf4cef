/*
 * Server event hooks that keep clients' indexed item lists current. Each player is resynced on
 * login. A server-wide datapack sync clears the matter cache and resyncs every online player.
 * Session state in PlayerPatternLibraryData is reset once the server has stopped.
 */
package velvelin.repindex.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import velvelin.repindex.library.PlayerPatternLibraryData;

@EventBusSubscriber(modid = "repindex")
public final class IndexedItemsEvents {
    private IndexedItemsEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RepindexNetwork.syncIndexedItems(player);
        }
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player marks a sync for one joining player, which onLogin already handles;
        // only the whole-server sync (as after /reload) goes on.
        if (event.getPlayer() != null) {
            return;
        }
        // The cache is cleared once, before the loop, so every resync in this pass runs after the
        // invalidation.
        PlayerPatternLibraryData.invalidateMatterCache();
        for (ServerPlayer player : event.getPlayerList().getPlayers()) {
            RepindexNetwork.syncIndexedItems(player);
        }
    }

    /**
     * Resets the per-session {@link PlayerPatternLibraryData} state once the server has stopped.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PlayerPatternLibraryData.resetSession();
    }
}

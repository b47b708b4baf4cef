package velvelin.repindex.compat.bridge;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.compat.cfb.CfbNetworkCraft;

// Drives the fallback crafting bridges: ticks network crafting every server tick, re-syncs providers
// once a second, and clears all state when the server stops.
@EventBusSubscriber(modid = "repindex")
public final class FallbackBridgeEvents {
    private FallbackBridgeEvents() {
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        CfbNetworkCraft.tick(event.getServer());
        // Network crafting advances every tick, but providers are re-synced only once every 20
        // ticks, which is once a second at 20 TPS.
        if (event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        FallbackBridges.tick();
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Unregister global grid providers on stop so they don't linger into the next server session.
        FallbackBridges.clear();
        // Crafting state is cleared as well, so nothing carries over into the next server session.
        CfbNetworkCraft.clear();
    }
}

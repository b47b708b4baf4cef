/*
 * Registers this mod's client-side screen and block entity renderers on the mod event bus, reusing
 * Replication's own renderers for the bulk replicator and bulk matter tank.
 */
package velvelin.repindex.client;

import com.buuz135.replication.client.render.MatterTankRenderer;
import com.buuz135.replication.client.render.ReplicatorRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import velvelin.repindex.RepindexRegistry;

@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BulkReplicatorClient {
    private BulkReplicatorClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Binds the remote indexer menu type to its screen; without this, opening that menu on the
        // client has no screen to show.
        event.register(
                RepindexRegistry.REMOTE_INDEXER_MENU.get(),
                (menu, inv, title) -> new RemoteIndexerScreen(menu, inv, title)
        );
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // ReplicatorRenderer is built with no arguments, so the lambda ignores the renderer
        // context, while MatterTankRenderer takes it through its constructor reference.
        event.registerBlockEntityRenderer(RepindexRegistry.BULK_REPLICATOR_BE.get(), ctx -> new ReplicatorRenderer());
        event.registerBlockEntityRenderer(RepindexRegistry.BULK_MATTER_TANK_BE.get(), MatterTankRenderer::new);
    }
}

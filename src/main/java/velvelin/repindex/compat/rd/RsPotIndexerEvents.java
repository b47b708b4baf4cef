package velvelin.repindex.compat.rd;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.Repindex;

/**
 * Game-bus dispatcher for the RS/Refined Delight bridge. It checks {@link ModList} on every event and reaches
 * {@link RsPotIndexerSupport} only through reflection, so that class is not loaded unless both mods are present.
 */
@EventBusSubscriber(modid = "repindex")
public final class RsPotIndexerEvents {

    /**
     * Both methods are resolved together. A null tick means they are not resolved yet, so a failed
     * lookup is retried on every event.
     */
    private static Method tick;
    private static Method clear;

    private RsPotIndexerEvents() {}

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        invoke(resolve("tick"), event.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        invoke(resolve("clear"));
    }

    private static Method resolve(String name) {
        // The ID fields are compile-time String constants and are inlined, so reading them does
        // not load RsPotIndexerSupport.
        if (!ModList.get().isLoaded(RsPotIndexerSupport.REFINED_DELIGHT_ID)
                || !ModList.get().isLoaded(RsPotIndexerSupport.REFINED_STORAGE_ID)) {
            return null;
        }
        try {
            if (tick == null) {
                Class<?> support = Class.forName("velvelin.repindex.compat.rd.RsPotIndexerSupport");
                tick = support.getMethod("tick", MinecraftServer.class);
                clear = support.getMethod("clear");
            }
            // Any name other than "clear" resolves to tick.
            return "clear".equals(name) ? clear : tick;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    private static void invoke(Method method, Object... args) {
        if (method == null) {
            return;
        }
        try {
            // Both targets are static, hence the null receiver. Exceptions thrown inside them
            // arrive as InvocationTargetException and are logged.
            method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            Repindex.LOGGER.warn("RS Cooking Pot {} failed", method.getName(), exception);
        }
    }
}

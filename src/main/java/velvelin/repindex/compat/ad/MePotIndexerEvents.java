package velvelin.repindex.compat.ad;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.Repindex;

/**
 * Drives the Applied Delight cooking pot compat from the NeoForge bus, resolved lazily at runtime.
 * Active only when Applied Delight and AE2 are present; the support class is loaded via reflection
 * so its Applied Delight imports load only when the mod is installed.
 */
@EventBusSubscriber(modid = "repindex")
public final class MePotIndexerEvents {

    /**
     * Cached after the first lookup. A null tick means lookup has not yet succeeded.
     */
    private static Method tick;
    private static Method clear;

    private MePotIndexerEvents() {
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // Runs after every server tick, and does nothing unless both mods are loaded.
        invoke(resolve("tick"), event.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        invoke(resolve("clear"));
    }

    /**
     * The mod checks come before Class.forName, so the support class and its Applied Delight
     * imports load only when the mod is present. A failed lookup returns null, leaving the event a
     * no-op.
     */
    private static Method resolve(String name) {
        if (ModList.get().isLoaded("applieddelight")
                && ModList.get().isLoaded("ae2")) {
            try {
                if (tick == null) {
                    Class<?> c = Class.forName("velvelin.repindex.compat.ad.MePotIndexerSupport");
                    tick = c.getMethod("tick", MinecraftServer.class);
                    clear = c.getMethod("clear");
                }
                return "clear".equals(name) ? clear : tick;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    private static void invoke(Method method, Object... args) {
        if (method == null) {
            return;
        }
        try {
            // Static methods take a null receiver. Exceptions thrown inside the support method
            // arrive as InvocationTargetException, which the catch below logs.
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            Repindex.LOGGER.warn("ME Cooking Pot {} failed", method.getName(), e);
        }
    }
}

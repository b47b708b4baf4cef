/*
 * Defines a client key binding that sends a RemoteOpenPayload to the server while the player is in
 * game with no screen open. The nested Register class adds the mapping on the mod event bus, and
 * the tick handler on the game bus polls it after each client tick.
 */
package velvelin.repindex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import velvelin.repindex.network.RemoteOpenPayload;

@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT)
public final class RemoteIndexerKeys {
    /**
     * Key code -1 leaves the binding unassigned by default, and the IN_GAME context limits
     * conflicts to in-game bindings.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.repindex.open_remote",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, -1,
            "key.categories.repindex");

    private RemoteIndexerKeys() {
    }

    @EventBusSubscriber(modid = "repindex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(OPEN);
        }
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draining every queued click sends one payload per press; presses made while a screen is
        // open or with no player are consumed and dropped, not sent later.
        while (OPEN.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null) {
                PacketDistributor.sendToServer(new RemoteOpenPayload());
            }
        }
    }
}

package velvelin.repindex.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds an "indexed" line to the tooltip of items the player has already indexed. */
@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT)
public final class IndexedTooltipEvents {
    private IndexedTooltipEvents() {
    }

    /**
     * LOW priority runs this after normal-priority listeners, so the indexed line goes after the
     * lines they add.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTooltip(ItemTooltipEvent event) {
        if (ClientIndexedItems.contains(event.getItemStack())) {
            event.getToolTip().add(
                    Component.translatable("tooltip.repindex.indexed").withStyle(ChatFormatting.GREEN));
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Both client mirrors are emptied on logout, so data from one server does not show on the
        // next world joined.
        ClientIndexedItems.clear();
        ClientTomsCraftables.clear();
    }
}

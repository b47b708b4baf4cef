/*
 * Client-only listener that hands every item tooltip's stack and line list to BulkMatterTanks, so
 * any tank text is added wherever that item's tooltip is built.
 */
package velvelin.repindex.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import velvelin.repindex.item.BulkMatterTanks;

@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT)
public final class BulkMatterTankTooltipEvents {
    private BulkMatterTankTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        BulkMatterTanks.addItemTooltip(event.getItemStack(), event.getToolTip());
    }
}

/*
 * Rebuilds the HasMatterTag item binding on the client from Replication's client matter map each
 * time tags are updated. Only items whose compound passes hasPositiveAmounts and whose id resolves
 * to a real item are passed to bind.
 */
package velvelin.repindex.client;

import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.client.ClientReplicationCalculation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import velvelin.repindex.HasMatterTag;

@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT)
public final class HasMatterTagClient {
    private HasMatterTagClient() {
    }

    public static void rebuildFromClientMatter() {
        Map<String, MatterCompound> compounds = ClientReplicationCalculation.DEFAULT_MATTER_COMPOUND;
        // When no matter data has arrived yet, bind is not called at all, so any earlier binding
        // stays in place.
        if (compounds == null || compounds.isEmpty()) return;
        List<Holder<Item>> holders = new ArrayList<>();
        for (Map.Entry<String, MatterCompound> entry : compounds.entrySet()) {
            if (!HasMatterTag.hasPositiveAmounts(entry.getValue())) continue;
            ResourceLocation key = ResourceLocation.tryParse(entry.getKey());
            if (key == null) continue;
            Item item = BuiltInRegistries.ITEM.get(key);
            // An id missing from the registry resolves to air, so this check drops entries for
            // items that are not present.
            if (item != null && item != Items.AIR) {
                holders.add(item.builtInRegistryHolder());
            }
        }
        HasMatterTag.bind(holders);
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        rebuildFromClientMatter();
    }
}

/*
 * Keeps a client-side set of the player's indexed items, built from item-id lists that
 * IndexedItemsPayload updates pass to apply. Tooltip code reads it through contains, and clear
 * empties it on logout.
 */
package velvelin.repindex.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import velvelin.repindex.network.IndexedItemsPayload;

/**
 * Client-side mirror of the player's indexed items.
 */
public final class ClientIndexedItems {
    /**
     * Holds Item instances rather than stacks, so contains matches by item type only and ignores
     * count and components.
     */
    private static final Set<Item> ITEMS = new HashSet<>();

    private ClientIndexedItems() {
    }

    /** Apply an update: type 0 replaces the set, type 2 removes the items, anything else adds them. */
    public static void apply(byte type, List<String> itemIds) {
        // A replace first clears the set, so an empty id list leaves nothing indexed.
        if (type == IndexedItemsPayload.REPLACE) {
            ITEMS.clear();
            addAll(itemIds);
        } else if (type == IndexedItemsPayload.REMOVE) {
            // Removing an item that is not in the set does nothing, so repeated or stale removals
            // are harmless.
            for (Item item : resolve(itemIds)) ITEMS.remove(item);
        } else {
            addAll(itemIds);
        }
    }

    public static void clear() {
        ITEMS.clear();
    }

    public static boolean contains(ItemStack stack) {
        return !stack.isEmpty() && ITEMS.contains(stack.getItem());
    }

    private static void addAll(List<String> itemIds) {
        for (Item item : resolve(itemIds)) ITEMS.add(item);
    }

    /**
     * Ids that fail to parse are skipped, and an id not in the registry resolves to air, which is
     * also dropped. For example, ["minecraft:stone", "bad id"] yields just stone.
     */
    private static List<Item> resolve(List<String> itemIds) {
        if (itemIds == null || itemIds.isEmpty()) return List.of();
        List<Item> items = new ArrayList<>(itemIds.size());
        for (String id : itemIds) {
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key == null) continue;
            Item item = BuiltInRegistries.ITEM.get(key);
            if (item != null && item != Items.AIR) items.add(item);
        }
        return items;
    }
}

/*
 * Keeps two client-side sets of craftable items, a stock set and a recipe set, each rebuilt whole
 * from a list of item ids. An item counts as craftable when either set holds it, and clear empties
 * both.
 */
package velvelin.repindex.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Client mirror of craftable items, kept as a stock set and a recipe set. */
public final class ClientTomsCraftables {
    private static final Set<Item> STOCK = new HashSet<>();
    private static final Set<Item> RECIPE = new HashSet<>();

    private ClientTomsCraftables() {
    }

    /**
     * Replaces only the stock set; the recipe set keeps its contents, so the two lists can arrive
     * separately.
     */
    public static void replaceStock(List<String> itemIds) {
        STOCK.clear();
        add(STOCK, itemIds);
    }

    public static void replaceRecipe(List<String> itemIds) {
        RECIPE.clear();
        add(RECIPE, itemIds);
    }

    /**
     * Only rebuilds the recipe set and leaves the stock set as it was.
     */
    public static void replace(List<String> itemIds) {
        replaceRecipe(itemIds);
    }

    public static void clear() {
        STOCK.clear();
        RECIPE.clear();
    }

    public static boolean contains(ItemStack stack) {
        // Accepts a null stack and returns false, as it does for an empty one.
        return stack != null && !stack.isEmpty()
                && (STOCK.contains(stack.getItem()) || RECIPE.contains(stack.getItem()));
    }

    private static void add(Set<Item> into, List<String> itemIds) {
        // A null list still leaves the target set cleared by the replace method that called this.
        if (itemIds == null) return;
        for (String id : itemIds) {
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key == null) continue;
            Item item = BuiltInRegistries.ITEM.get(key);
            if (item != null && item != Items.AIR) into.add(item);
        }
    }
}

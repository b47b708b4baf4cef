/*
 * Redirects recipe lookups from a Farmer's Delight serving item to a recipe that makes the whole
 * Feast block the serving comes from. A lazily built table maps each serving item to its feast's
 * block item by scanning the block registry once. tableRecipe finds a recipe's result, looks it up
 * in that table, then searches the Cooking for Blockheads index and the crafting recipes for one
 * producing the feast, falling back to the original id whenever a step finds nothing. placeable
 * separately reports whether a recipe already yields a feast block.
 */
package velvelin.repindex.compat.cfb;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import net.blay09.mods.cookingforblockheads.registry.CookingForBlockheadsRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import vectorwing.farmersdelight.common.block.FeastBlock;

/**
 * Map Farmer's Delight servings to Feast blocks and recipes to place them.
 */
final class CfbKitchenFeasts {
    /**
     * Filled on the first call to servings and reused afterwards; nothing in this class rebuilds
     * it.
     */
    private static Map<Item, Item> servingToFeast;

    private CfbKitchenFeasts() {}

    /** When the recipe yields a Feast serving, return a recipe id that crafts the whole Feast instead. */
    static ResourceLocation tableRecipe(Level level, ResourceLocation recipeId) {
        // Each failure path returns the original id unchanged: no level, no id, Farmer's Delight
        // absent, no feast for the result, or no recipe for the feast.
        if (level == null || recipeId == null || !ModList.get().isLoaded("farmersdelight")) return recipeId;

        Item produced = resultItem(level, recipeId);
        Item feast = feastFor(produced);
        if (feast == null) return recipeId;

        ResourceLocation place = recipeFor(level, feast);
        return place != null ? place : recipeId;
    }

    /** @return true when this recipe's result is a Feast block. */
    static boolean placeable(RecipeHolder<?> holder, Level level) {
        if (holder == null || level == null) return false;
        ItemStack out = holder.value().getResultItem(level.registryAccess());
        // An empty result never counts; otherwise the result item's block must be a FeastBlock.
        return !out.isEmpty() && feastBlock(out.getItem()) != null;
    }

    private static Item resultItem(Level level, ResourceLocation recipeId) {
        RecipeHolder<?> holder = level.getRecipeManager().byKey(recipeId).orElse(null);
        if (holder != null) {
            ItemStack out = holder.value().getResultItem(level.registryAccess());
            if (!out.isEmpty()) return out.getItem();
        }
        // When the id names no recipe or the recipe's result is empty, the id is tried as an item
        // id, so passing an item id also resolves; otherwise air, which feastFor treats as no
        // match.
        return BuiltInRegistries.ITEM.containsKey(recipeId) ? BuiltInRegistries.ITEM.get(recipeId) : Items.AIR;
    }

    private static Item feastFor(Item serving) {
        if (serving == null || serving == Items.AIR) return null;
        return servings().get(serving);
    }

    private static FeastBlock feastBlock(Item item) {
        if (item == null) return null;
        // Block.byItem gives air for items that place no block, so non-block items fall through to
        // null.
        Block block = Block.byItem(item);
        return block instanceof FeastBlock feast ? feast : null;
    }

    private static Map<Item, Item> servings() {
        if (servingToFeast != null) return servingToFeast;

        // Identity keys work because each registered item is a single instance.
        Map<Item, Item> map = new IdentityHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!(block instanceof FeastBlock feast)) continue;
            // The serving is read from the feast's default state; pairs where either side is air
            // or the serving is the feast item itself are skipped, so no item maps to itself.
            Item portion = feast.getServingItem(feast.defaultBlockState()).getItem();
            Item placed = block.asItem();
            if (portion != Items.AIR && placed != Items.AIR && portion != placed) map.put(portion, placed);
        }
        servingToFeast = map;
        return map;
    }

    /** Prefer CfB's listed recipes, then crafting recipes; within each, favour the farmersdelight namespace. */
    private static ResourceLocation recipeFor(Level level, Item feast) {
        ItemStack key = new ItemStack(feast);
        if (ModList.get().isLoaded("cookingforblockheads")) {
            // CfB's index is asked for recipes producing a one-count feast stack; when it offers
            // none, the search falls through to the crafting recipes.
            var indexed = CookingForBlockheadsRegistry.getRecipesFor(key);
            ResourceLocation pick = preferFarmers(indexed);
            if (pick != null) return pick;
        }

        // The first crafting match from another namespace is held as a fallback while the scan
        // continues for a farmersdelight one; null when no crafting recipe yields the feast.
        ResourceLocation fallback = null;
        for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            ItemStack out = holder.value().getResultItem(level.registryAccess());
            if (out.isEmpty() || out.getItem() != feast) continue;
            if (holder.id().getNamespace().equals("farmersdelight")) return holder.id();
            if (fallback == null) fallback = holder.id();
        }
        return fallback;
    }

    /**
     * Returns the first farmersdelight id met, otherwise the first id in iteration order, or null
     * for an empty or missing collection.
     */
    private static ResourceLocation preferFarmers(Collection<RecipeHolder<Recipe<?>>> recipes) {
        if (recipes == null || recipes.isEmpty()) return null;
        ResourceLocation first = null;
        for (RecipeHolder<Recipe<?>> recipe : recipes) {
            if (first == null) first = recipe.id();
            if (recipe.id().getNamespace().equals("farmersdelight")) return recipe.id();
        }
        return first;
    }
}

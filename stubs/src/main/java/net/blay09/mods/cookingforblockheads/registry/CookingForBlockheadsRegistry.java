// Stand-in for Cooking for Blockheads' CookingForBlockheadsRegistry (net.blay09.mods.cookingforblockheads.registry): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CookingForBlockheadsRegistry {
    private static final Map<Item, List<RecipeHolder<Recipe<?>>>> RECIPES_BY_RESULT = new LinkedHashMap<>();

    // Indexes the server's recipes by their result item (at server start and after each datapack reload).
    @SuppressWarnings("unchecked")
    public static void reload(MinecraftServer server) {
        RECIPES_BY_RESULT.clear();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            ItemStack result = holder.value().getResultItem(server.registryAccess());
            if (!result.isEmpty()) RECIPES_BY_RESULT.computeIfAbsent(result.getItem(), item -> new ArrayList<>()).add((RecipeHolder<Recipe<?>>) holder);
        }
    }

    public static List<RecipeHolder<Recipe<?>>> getRecipes() {
        return RECIPES_BY_RESULT.values().stream().flatMap(List::stream).toList();
    }

    public static List<RecipeHolder<Recipe<?>>> getRecipesFor(ItemStack resultItem) {
        return List.copyOf(RECIPES_BY_RESULT.getOrDefault(resultItem.getItem(), List.of()));
    }
}

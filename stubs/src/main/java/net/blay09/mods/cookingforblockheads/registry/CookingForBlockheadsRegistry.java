// Stand-in for Cooking for Blockheads' CookingForBlockheadsRegistry (net.blay09.mods.cookingforblockheads.registry): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CookingForBlockheadsRegistry {
    private static final Map<Item, List<RecipeHolder<Recipe<?>>>> RECIPES_BY_RESULT = new HashMap<>();

    public static List<RecipeHolder<Recipe<?>>> getRecipesFor(ItemStack resultItem) {
        return List.copyOf(RECIPES_BY_RESULT.getOrDefault(resultItem.getItem(), List.of()));
    }
}

// Stand-in for Cooking for Blockheads' KitchenItemProvider (net.blay09.mods.cookingforblockheads.api): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.api;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface KitchenItemProvider {
    IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint);

    IngredientToken findIngredient(ItemStack itemStack, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint);

    CacheHint getCacheHint(IngredientToken ingredientToken);
}

// Stand-in for Cooking for Blockheads' RecipeWithStatus (net.blay09.mods.cookingforblockheads.crafting): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.crafting;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public record RecipeWithStatus(ResourceLocation recipeId, ItemStack resultItem, List<Ingredient> missingIngredients,
                               int missingIngredientsMask) {
    public RecipeHolder<?> recipe(Player player) {
        return player.level().getRecipeManager().byKey(recipeId).orElse(null);
    }

    public boolean canCraft() {
        return missingIngredients.isEmpty();
    }
}

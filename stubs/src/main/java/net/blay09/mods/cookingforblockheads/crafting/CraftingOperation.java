// Stand-in for Cooking for Blockheads' CraftingOperation (net.blay09.mods.cookingforblockheads.crafting): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.crafting;

import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CraftingOperation {
    private final CraftingContext context;
    private final Recipe<?> recipe;
    private final List<IngredientToken> ingredientTokens = new ArrayList<>();
    private final List<Ingredient> missingIngredients = new ArrayList<>();
    private int missingIngredientsMask;

    public CraftingOperation(CraftingContext context, RecipeHolder<Recipe<?>> recipe) {
        this.context = context;
        this.recipe = recipe.value();
    }

    // Reserves one token per non-empty ingredient; ingredients no provider can supply are recorded as missing.
    public CraftingOperation prepare() {
        ingredientTokens.clear();
        missingIngredients.clear();
        missingIngredientsMask = 0;
        List<Ingredient> ingredients = recipe.getIngredients();
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient.isEmpty()) continue;
            IngredientToken token = null;
            for (KitchenItemProvider provider : context.getItemProviders()) {
                token = provider.findIngredient(ingredient, ingredientTokens, CacheHint.NONE);
                if (token != null) break;
            }
            if (token != null) {
                ingredientTokens.add(token);
            } else {
                missingIngredients.add(ingredient);
                missingIngredientsMask |= 1 << i;
            }
        }
        return this;
    }

    public boolean canCraft() {
        return missingIngredients.isEmpty();
    }

    public List<Ingredient> getMissingIngredients() {
        return missingIngredients;
    }

    public int getMissingIngredientsMask() {
        return missingIngredientsMask;
    }

    public ItemStack craft(AbstractContainerMenu menu, RegistryAccess registryAccess) {
        if (!canCraft()) return ItemStack.EMPTY;
        for (IngredientToken token : ingredientTokens) token.consume();
        ingredientTokens.clear();
        return recipe.getResultItem(registryAccess).copy();
    }
}

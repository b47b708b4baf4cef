// Stand-in for Minecraft's CraftingRecipe (net.minecraft.world.item.crafting): a recipe for the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();

    default RecipeType<?> getType() { return RecipeType.CRAFTING; }
}

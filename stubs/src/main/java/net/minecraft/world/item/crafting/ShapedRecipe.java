// Stand-in for Minecraft's ShapedRecipe (net.minecraft.world.item.crafting): a crafting recipe with a fixed pattern.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final String group;
    final CraftingBookCategory category;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) {
        this.group = group;
        this.category = category;
        this.pattern = pattern;
        this.result = result;
    }

    public RecipeSerializer<?> getSerializer() { throw new UnsupportedOperationException("vanilla shaped recipe serializer is not part of this stand-in"); }
    public CraftingBookCategory category() { return category; }
    public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    public NonNullList<Ingredient> getIngredients() { return pattern.ingredients(); }
    public boolean canCraftInDimensions(int width, int height) { return width >= pattern.width() && height >= pattern.height(); }
    public boolean matches(CraftingInput input, Level level) { return pattern.matches(input); }
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return getResultItem(registries).copy(); }
    public int getWidth() { return pattern.width(); }
    public int getHeight() { return pattern.height(); }
}

// Stand-in for Minecraft's ShapedRecipePattern (net.minecraft.world.item.crafting): a width x height grid of ingredients.
package net.minecraft.world.item.crafting;

import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final int ingredientCount;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        int count = 0;
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) count++;
        this.ingredientCount = count;
    }

    /**
     * Minecraft trims blank outer rows and columns from the pattern and rejects key symbols that
     * the pattern never uses. This stub keeps the grid exactly as written, spaces at the edges
     * included, and silently ignores extra keys.
     */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        int height = pattern.length;
        int width = height == 0 ? 0 : pattern[0].length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            if (pattern[y].length() != width) throw new IllegalArgumentException("Pattern rows must be the same width");
            for (int x = 0; x < width; x++) {
                char c = pattern[y].charAt(x);
                Ingredient ingredient = c == ' ' ? Ingredient.EMPTY : key.get(c);
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                ingredients.set(x + y * width, ingredient);
            }
        }
        return new ShapedRecipePattern(width, height, ingredients);
    }

    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (!ingredient.test(stack)) return false;
            }
        }
        return true;
    }
}

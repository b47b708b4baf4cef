// Stand-in for Minecraft's RecipeType (net.minecraft.world.item.crafting): a kind of recipe, compared by identity.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple(ResourceLocation.fromNamespaceAndPath("minecraft", "crafting"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation name) {
        String id = name.toString();
        return new RecipeType<T>() {
            public String toString() { return id; }
        };
    }
}

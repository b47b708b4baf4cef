// Stand-in for Minecraft's RecipeHolder (net.minecraft.world.item.crafting): a recipe with its id.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    public boolean equals(Object o) { return o instanceof RecipeHolder<?> other && id.equals(other.id); }
    public int hashCode() { return id.hashCode(); }
    public String toString() { return id.toString(); }
}

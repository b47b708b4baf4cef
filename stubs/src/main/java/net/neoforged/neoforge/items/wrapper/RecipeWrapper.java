// Stand-in for NeoForge's RecipeWrapper (net.neoforged.neoforge.items.wrapper): an item handler seen as a recipe input.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.items.IItemHandler;

public class RecipeWrapper implements RecipeInput {
    protected final IItemHandler inv;

    public RecipeWrapper(IItemHandler inv) { this.inv = inv; }

    @Override public ItemStack getItem(int slot) { return inv.getStackInSlot(slot); }

    @Override public int size() { return inv.getSlots(); }
}

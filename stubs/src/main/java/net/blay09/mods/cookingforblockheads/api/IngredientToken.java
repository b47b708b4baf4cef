// Stand-in for Cooking for Blockheads' IngredientToken (net.blay09.mods.cookingforblockheads.api): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.api;

import net.minecraft.world.item.ItemStack;

public interface IngredientToken {
    ItemStack peek();

    ItemStack consume();

    ItemStack restore(ItemStack itemStack);
}

// Stand-in for Cooking for Blockheads' Kitchen (net.blay09.mods.cookingforblockheads.api): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.api;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeType;

public interface Kitchen {
    List<KitchenItemProvider> getItemProviders(Player player);

    boolean canProcess(RecipeType<?> recipeType);
}

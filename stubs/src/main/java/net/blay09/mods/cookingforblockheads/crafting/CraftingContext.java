// Stand-in for Cooking for Blockheads' CraftingContext (net.blay09.mods.cookingforblockheads.crafting): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.crafting;

import java.util.List;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CraftingContext {
    private final List<KitchenItemProvider> itemProviders;

    public CraftingContext(Kitchen kitchen, Player player) {
        this.itemProviders = List.copyOf(kitchen.getItemProviders(player));
    }

    public List<KitchenItemProvider> getItemProviders() {
        return itemProviders;
    }

    public CraftingOperation createOperation(RecipeHolder<Recipe<?>> recipe) {
        return new CraftingOperation(this, recipe);
    }
}

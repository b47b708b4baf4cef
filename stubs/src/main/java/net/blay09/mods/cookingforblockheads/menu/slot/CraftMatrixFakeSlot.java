// Stand-in for Cooking for Blockheads' CraftMatrixFakeSlot (net.blay09.mods.cookingforblockheads.menu.slot): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.menu.slot;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CraftMatrixFakeSlot extends Slot {
    private int ingredientIndex;
    private List<ItemStack> ingredients = List.of();
    private int visibleItemIndex;
    private boolean missing;

    public CraftMatrixFakeSlot(Container container, int slotId, int x, int y) {
        super(container, slotId, x, y);
        this.ingredientIndex = slotId;
    }

    public int getIngredientIndex() {
        return ingredientIndex;
    }

    public void setIngredient(int ingredientIndex, List<ItemStack> ingredients, int visibleItemIndex) {
        this.ingredientIndex = ingredientIndex;
        this.ingredients = List.copyOf(ingredients);
        this.visibleItemIndex = ingredients.isEmpty() ? 0 : Math.floorMod(visibleItemIndex, ingredients.size());
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }

    public boolean isMissing() {
        return missing;
    }
}

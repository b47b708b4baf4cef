// Stand-in for Cooking for Blockheads' CraftableListingFakeSlot (net.blay09.mods.cookingforblockheads.menu.slot): only the members repindex uses.
package net.blay09.mods.cookingforblockheads.menu.slot;

import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public class CraftableListingFakeSlot extends Slot {
    private RecipeWithStatus craftable;

    public CraftableListingFakeSlot(Container container, int slotId, int x, int y) {
        super(container, slotId, x, y);
    }

    public RecipeWithStatus getCraftable() {
        return craftable;
    }

    public void setCraftable(RecipeWithStatus craftable) {
        this.craftable = craftable;
    }
}

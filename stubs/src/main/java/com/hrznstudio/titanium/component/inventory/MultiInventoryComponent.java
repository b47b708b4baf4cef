// Stand-in for Titanium's MultiInventoryComponent (com.hrznstudio.titanium.component.inventory): the inventories of one tile.
package com.hrznstudio.titanium.component.inventory;

import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class MultiInventoryComponent<T> {
    private final LinkedHashSet<InventoryComponent<T>> inventoryHandlers = new LinkedHashSet<>();

    public void add(InventoryComponent<T> inventory) { inventoryHandlers.add(inventory); }

    public LinkedHashSet<InventoryComponent<T>> getInventoryHandlers() { return inventoryHandlers; }

    // A null side means internal access: every inventory is reachable.
    public IItemHandler getCapabilityForSide(FacingUtil.Sideness side) {
        List<IItemHandler> reachable = new ArrayList<>();
        for (InventoryComponent<T> inventory : inventoryHandlers) {
            if (side == null || !(inventory instanceof IFacingComponent facing)
                    || facing.getFacingModes().getOrDefault(side, IFacingComponent.FaceMode.NONE) != IFacingComponent.FaceMode.NONE) {
                reachable.add(inventory);
            }
        }
        return new MultiInvCapabilityHandler(reachable);
    }

    public static class MultiInvCapabilityHandler implements IItemHandler {
        private final List<IItemHandler> handlers;

        public MultiInvCapabilityHandler(List<IItemHandler> handlers) { this.handlers = handlers; }

        public int getSlots() {
            int slots = 0;
            for (IItemHandler handler : handlers) slots += handler.getSlots();
            return slots;
        }

        private int index(int slot) {
            for (int i = 0; i < handlers.size(); i++) {
                if (slot < handlers.get(i).getSlots()) return i;
                slot -= handlers.get(i).getSlots();
            }
            return -1;
        }

        private int local(int slot, int index) {
            for (int i = 0; i < index; i++) slot -= handlers.get(i).getSlots();
            return slot;
        }

        public ItemStack getStackInSlot(int slot) {
            int i = index(slot);
            return i < 0 ? ItemStack.EMPTY : handlers.get(i).getStackInSlot(local(slot, i));
        }

        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int i = index(slot);
            return i < 0 ? stack : handlers.get(i).insertItem(local(slot, i), stack, simulate);
        }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int i = index(slot);
            return i < 0 ? ItemStack.EMPTY : handlers.get(i).extractItem(local(slot, i), amount, simulate);
        }

        public int getSlotLimit(int slot) {
            int i = index(slot);
            return i < 0 ? 0 : handlers.get(i).getSlotLimit(local(slot, i));
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            int i = index(slot);
            return i >= 0 && handlers.get(i).isItemValid(local(slot, i), stack);
        }
    }
}

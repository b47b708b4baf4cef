// Stand-in for NeoForge's ItemStackHandler (net.neoforged.neoforge.items): an IItemHandler over a fixed list of stacks.
package net.neoforged.neoforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { this.stacks = NonNullList.withSize(size, ItemStack.EMPTY); }

    public void setStackInSlot(int slot, ItemStack stack) {
        checkSlot(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override public int getSlots() { return stacks.size(); }

    @Override public ItemStack getStackInSlot(int slot) {
        checkSlot(slot);
        return stacks.get(slot);
    }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!isItemValid(slot, stack)) return stack;
        checkSlot(slot);
        ItemStack present = stacks.get(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!present.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, present)) return stack;
            room -= present.getCount();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            if (present.isEmpty()) stacks.set(slot, stack.copyWithCount(moved));
            else present.grow(moved);
            onContentsChanged(slot);
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        checkSlot(slot);
        ItemStack present = stacks.get(slot);
        if (present.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, Math.min(present.getCount(), present.getMaxStackSize()));
        ItemStack out = present.copyWithCount(taken);
        if (!simulate) {
            stacks.set(slot, taken == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - taken));
            onContentsChanged(slot);
        }
        return out;
    }

    @Override public int getSlotLimit(int slot) { return 99; }

    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    protected void onContentsChanged(int slot) {
    }

    /**
     * Throws IndexOutOfBoundsException here; NeoForge's validateSlotIndex throws a plain
     * RuntimeException.
     */
    protected void checkSlot(int slot) {
        if (slot < 0 || slot >= stacks.size()) throw new IndexOutOfBoundsException("Slot " + slot + " not in [0," + stacks.size() + ")");
    }
}

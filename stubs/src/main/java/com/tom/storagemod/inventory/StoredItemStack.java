// Stand-in for Tom's Simple Storage's StoredItemStack (com.tom.storagemod.inventory): only the members repindex uses.
package com.tom.storagemod.inventory;

import net.minecraft.world.item.ItemStack;

public class StoredItemStack {
    private final ItemStack stack;
    private final long quantity;

    public StoredItemStack(ItemStack stack) {
        this(stack, stack.getCount());
    }

    public StoredItemStack(ItemStack stack, long quantity) {
        this.stack = stack.copyWithCount(1);
        this.quantity = quantity;
    }

    public ItemStack getStack() {
        return stack.copyWithCount((int) Math.min(Math.max(quantity, 1L), Integer.MAX_VALUE));
    }

    public long getQuantity() {
        return quantity;
    }

    // Keys compare by item and components only, so one entry stands for every unit of that item.
    @Override
    public boolean equals(Object other) {
        return other instanceof StoredItemStack stored && ItemStack.isSameItemSameComponents(stack, stored.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }
}

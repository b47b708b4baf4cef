// Stand-in for Titanium's ItemStackFilter (com.hrznstudio.titanium.filter): a named set of item ghost slots.
package com.hrznstudio.titanium.filter;

import net.minecraft.world.item.ItemStack;

public class ItemStackFilter {
    private final String name;
    private final FilterSlot<ItemStack>[] filterSlots;

    @SuppressWarnings("unchecked")
    public ItemStackFilter(String name, int filterSlots) {
        this.name = name;
        this.filterSlots = new FilterSlot[filterSlots];
        for (int i = 0; i < filterSlots; i++) this.filterSlots[i] = new FilterSlot<>(ItemStack.EMPTY);
    }

    public FilterSlot<ItemStack>[] getFilterSlots() { return filterSlots; }
}

// Stand-in for Refined Storage 2's ItemResource (com.refinedmods.refinedstorage.common.support.resource): an item plus components, compared by value.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemResource(Item item, ItemStack template) implements ResourceKey {
    public ItemResource(Item item) { this(item, new ItemStack(item)); }

    public static ItemResource ofItemStack(ItemStack stack) { return new ItemResource(stack.getItem(), stack.copyWithCount(1)); }

    public ItemStack toItemStack() { return template.copy(); }

    public ItemStack toItemStack(long amount) { return template.copyWithCount((int) Math.min(Integer.MAX_VALUE, amount)); }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource r && r.item == item && ItemStack.isSameItemSameComponents(r.template, template);
    }

    @Override
    public int hashCode() { return item.hashCode(); }
}

// Stand-in for Titanium's InventoryComponent (com.hrznstudio.titanium.component.inventory): a filtered item handler on a tile GUI.
package com.hrznstudio.titanium.component.inventory;

import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.apache.commons.lang3.tuple.Pair;

public class InventoryComponent<T> extends ItemStackHandler {
    private final String name;
    private final int xPos;
    private final int yPos;
    private BiPredicate<ItemStack, Integer> insertPredicate = (stack, slot) -> true;
    private BiPredicate<ItemStack, Integer> extractPredicate = (stack, slot) -> true;
    private BiConsumer<ItemStack, Integer> onSlotChanged = (stack, slot) -> {};
    private Function<Integer, Pair<Integer, Integer>> slotPosition = slot -> Pair.of(18 * slot, 0);
    private int slotLimit = 64;

    public InventoryComponent(String name, int xPos, int yPos, int size) {
        super(size);
        this.name = name;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public InventoryComponent<T> setInputFilter(BiPredicate<ItemStack, Integer> predicate) { this.insertPredicate = predicate; return this; }

    public InventoryComponent<T> setOutputFilter(BiPredicate<ItemStack, Integer> predicate) { this.extractPredicate = predicate; return this; }

    public InventoryComponent<T> setOnSlotChanged(BiConsumer<ItemStack, Integer> onSlotChanged) { this.onSlotChanged = onSlotChanged; return this; }

    public InventoryComponent<T> setSlotPosition(Function<Integer, Pair<Integer, Integer>> slotPosition) { this.slotPosition = slotPosition; return this; }

    public InventoryComponent<T> setSlotLimit(int slotLimit) { this.slotLimit = slotLimit; return this; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return insertPredicate.test(stack, slot); }

    @Override
    public int getSlotLimit(int slot) { return slotLimit; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        return isItemValid(slot, stack) ? super.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        return extractPredicate.test(getStackInSlot(slot), slot) ? super.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
    }

    /**
     * This stub keys each item by its slot number, unlike NeoForge's ItemStackHandler, whose Items
     * is a list of tags that each carry a Slot int.
     */
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag items = new CompoundTag();
        for (int slot = 0; slot < getSlots(); slot++) {
            if (!getStackInSlot(slot).isEmpty()) items.put(String.valueOf(slot), getStackInSlot(slot).save(registries));
        }
        CompoundTag tag = new CompoundTag();
        tag.putInt("Size", getSlots());
        tag.put("Items", items);
        return tag;
    }

    /**
     * This stub ignores Size and never calls onLoad, unlike NeoForge's ItemStackHandler, which
     * resizes to Size before reading; any slot with no entry becomes empty.
     */
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        CompoundTag items = tag.getCompound("Items");
        for (int slot = 0; slot < getSlots(); slot++) stacks.set(slot, ItemStack.parseOptional(registries, items.getCompound(String.valueOf(slot))));
    }

    @Override
    protected void onContentsChanged(int slot) { onSlotChanged.accept(getStackInSlot(slot), slot); }
}

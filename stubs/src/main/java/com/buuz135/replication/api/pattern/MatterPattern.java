// Stand-in for Replication's MatterPattern (com.buuz135.replication.api.pattern): an item pattern and how complete its scan is.
package com.buuz135.replication.api.pattern;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MatterPattern {
    private ItemStack stack;
    private float completion;

    public MatterPattern() {
        this(ItemStack.EMPTY, 0);
    }

    public MatterPattern(ItemStack stack, float completion) {
        this.stack = stack;
        this.completion = completion;
    }

    public ItemStack getStack() { return stack; }

    public float getCompletion() { return completion; }

    public void setCompletion(float completion) { this.completion = completion; }

    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.put("Item", stack.saveOptional(provider));
        tag.putFloat("Percentage", completion);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        this.stack = ItemStack.parseOptional(provider, tag.getCompound("Item"));
        this.completion = tag.getFloat("Percentage");
    }
}

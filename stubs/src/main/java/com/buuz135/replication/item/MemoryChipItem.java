// Stand-in for Replication's memory chips (com.buuz135.replication.item): patterns kept in the CHIP_PATTERNS component; the creative chip holds every item with matter, complete.
package com.buuz135.replication.item;

import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.IMatterPatternModifier;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.calculation.ReplicationCalculation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MemoryChipItem extends Item implements IMatterPatternHolder<ItemStack>, IMatterPatternModifier<ItemStack> {
    private final int slots;
    private final boolean creative;

    public MemoryChipItem(Properties properties, int slots, boolean creative) {
        super(properties.stacksTo(1));
        this.slots = slots;
        this.creative = creative;
    }

    @Override
    public int getPatternSlots(ItemStack element) { return creative ? Integer.MAX_VALUE : slots; }

    @Override
    public List<MatterPattern> getPatterns(Level level, ItemStack element) {
        List<MatterPattern> patterns = new ArrayList<>();
        if (creative) {
            for (String name : ReplicationCalculation.DEFAULT_MATTER_COMPOUND.keySet()) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(name));
                if (item != null) patterns.add(new MatterPattern(new ItemStack(item), 1F));
            }
            return patterns;
        }
        CompoundTag stored = element.getOrDefault(ReplicationAttachments.CHIP_PATTERNS, new CompoundTag());
        for (int i = 0; stored.contains(String.valueOf(i)); i++) {
            MatterPattern pattern = new MatterPattern();
            pattern.deserializeNBT(level.registryAccess(), stored.getCompound(String.valueOf(i)));
            patterns.add(pattern);
        }
        return patterns;
    }

    @Override
    public ModifierAction addPattern(Level level, ItemStack element, ItemStack stack, float progress) {
        if (creative) return ModifierAction.isFull(null);
        List<MatterPattern> patterns = getPatterns(level, element);
        for (MatterPattern pattern : patterns) {
            if (ItemStack.isSameItemSameComponents(pattern.getStack(), stack)) {
                pattern.setCompletion(Math.min(1F, pattern.getCompletion() + progress));
                write(level, element, patterns);
                return ModifierAction.canKeepAdding(pattern);
            }
        }
        if (patterns.size() >= slots) return ModifierAction.isFull(null);
        MatterPattern created = new MatterPattern(stack.copyWithCount(1), Math.min(1F, progress));
        patterns.add(created);
        write(level, element, patterns);
        return ModifierAction.canKeepAdding(created);
    }

    @Override
    public void removePattern(Level level, ItemStack element, ItemStack stack) {
        List<MatterPattern> patterns = getPatterns(level, element);
        if (patterns.removeIf(pattern -> ItemStack.isSameItemSameComponents(pattern.getStack(), stack))) write(level, element, patterns);
    }

    private static void write(Level level, ItemStack element, List<MatterPattern> patterns) {
        CompoundTag stored = new CompoundTag();
        for (int i = 0; i < patterns.size(); i++) stored.put(String.valueOf(i), patterns.get(i).serializeNBT(level.registryAccess()));
        element.set(ReplicationAttachments.CHIP_PATTERNS, stored);
    }
}

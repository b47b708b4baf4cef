// Stand-in for Replication's ReplicationCalculation (com.buuz135.replication.calculation): the server's calculated matter values per item.
package com.buuz135.replication.calculation;

import com.buuz135.replication.api.MatterCalculationStatus;

import java.util.HashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ReplicationCalculation {
    public static MatterCalculationStatus STATUS = MatterCalculationStatus.NOT_CALCULATED;
    public static final HashMap<String, MatterCompound> DEFAULT_MATTER_COMPOUND = new HashMap<>();
    private static CompoundTag cachedSyncTag = new CompoundTag();

    public static String getNameFromStack(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public static MatterCompound getMatterCompound(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return DEFAULT_MATTER_COMPOUND.get(getNameFromStack(stack));
    }

    public static void setMatterCompound(String name, MatterCompound compound) {
        DEFAULT_MATTER_COMPOUND.put(name, compound);
        cachedSyncTag.put(name, compound.serializeNBT());
    }
}

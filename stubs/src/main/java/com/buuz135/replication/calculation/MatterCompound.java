// Stand-in for Replication's MatterCompound (com.buuz135.replication.calculation): the matter value of an item, one MatterValue per matter type.
package com.buuz135.replication.calculation;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class MatterCompound {
    private final HashMap<IMatterType, MatterValue> values = new HashMap<>();

    public HashMap<IMatterType, MatterValue> getValues() { return values; }

    public MatterCompound add(MatterValue value) {
        MatterValue existing = values.get(value.getMatter());
        values.put(value.getMatter(), existing == null ? value : new MatterValue(value.getMatter(), existing.getAmount() + value.getAmount()));
        return this;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        for (MatterValue value : values.values()) {
            ResourceLocation key = ReplicationRegistry.MATTER_TYPES_REGISTRY.getKey(value.getMatter());
            if (key != null) tag.putDouble(key.toString(), value.getAmount());
        }
        return tag;
    }

    public static MatterCompound fromNBT(CompoundTag tag) {
        MatterCompound compound = new MatterCompound();
        for (String name : tag.getAllKeys()) {
            ResourceLocation key = ResourceLocation.tryParse(name);
            IMatterType type = key == null ? null : ReplicationRegistry.MATTER_TYPES_REGISTRY.get(key);
            if (type != null) compound.add(new MatterValue(type, tag.getDouble(name)));
        }
        return compound;
    }
}

// Stand-in for Replication's MatterStack (com.buuz135.replication.api.matter_fluid): an amount of one matter type.
package com.buuz135.replication.api.matter_fluid;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class MatterStack {
    public static final MatterStack EMPTY = new MatterStack(MatterType.EMPTY, 0);

    private final IMatterType matterType;
    private double amount;

    public MatterStack(IMatterType matterType, double amount) {
        this.matterType = matterType == null ? MatterType.EMPTY : matterType;
        this.amount = amount;
    }

    public MatterStack(MatterStack stack, double amount) {
        this(stack.getMatterType(), amount);
    }

    public IMatterType getMatterType() { return matterType; }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }

    public void grow(double amount) { this.amount += amount; }

    public void shrink(double amount) { this.amount -= amount; }

    public boolean isEmpty() { return matterType == MatterType.EMPTY || amount <= 0; }

    public MatterStack copy() { return new MatterStack(matterType, amount); }

    public boolean isMatterEqual(MatterStack other) { return other != null && matterType.equals(other.getMatterType()); }

    public String getTranslationKey() { return "matter_type.replication." + matterType.getName(); }

    public CompoundTag writeToNBT(CompoundTag tag) {
        ResourceLocation key = ReplicationRegistry.MATTER_TYPES_REGISTRY.getKey(matterType);
        tag.putString("MatterName", key == null ? "replication:" + matterType.getName() : key.toString());
        tag.putDouble("Amount", amount);
        return tag;
    }

    public static MatterStack loadMatterStackFromNBT(CompoundTag tag) {
        if (tag == null || !tag.contains("MatterName", 8)) return EMPTY;
        ResourceLocation key = ResourceLocation.tryParse(tag.getString("MatterName"));
        IMatterType type = key == null ? null : ReplicationRegistry.MATTER_TYPES_REGISTRY.get(key);
        if (type == null || type == MatterType.EMPTY) return EMPTY;
        return new MatterStack(type, tag.getDouble("Amount"));
    }
}

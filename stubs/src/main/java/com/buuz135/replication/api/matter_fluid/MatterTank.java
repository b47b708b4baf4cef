// Stand-in for Replication's MatterTank (com.buuz135.replication.api.matter_fluid): a tank that fills and drains matter up to a capacity.
package com.buuz135.replication.api.matter_fluid;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class MatterTank implements IMatterTank {
    protected MatterStack matterStack = MatterStack.EMPTY;
    protected double capacity;
    protected Predicate<MatterStack> validator = stack -> true;

    public MatterTank(double capacity) {
        this.capacity = capacity;
    }

    public void setCapacity(double capacity) { this.capacity = capacity; }

    public void setValidator(Predicate<MatterStack> validator) { this.validator = validator == null ? stack -> true : validator; }

    @Override
    public boolean isMatterValid(MatterStack stack) { return validator.test(stack); }

    @Override
    public MatterStack getMatter() { return matterStack; }

    @Override
    public double getMatterAmount() { return matterStack.getAmount(); }

    @Override
    public double getCapacity() { return capacity; }

    public boolean isEmpty() { return matterStack.isEmpty(); }

    public double getSpace() { return Math.max(0, capacity - matterStack.getAmount()); }

    public void setMatter(MatterStack stack) { this.matterStack = stack == null ? MatterStack.EMPTY : stack; }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty() || !isMatterValid(resource)) return 0;
        return fillForced(resource, action);
    }

    public double fillForced(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty()) return 0;
        if (matterStack.isEmpty()) {
            double filled = Math.min(capacity, resource.getAmount());
            if (action.execute() && filled > 0) {
                matterStack = new MatterStack(resource, filled);
                onContentsChanged();
            }
            return filled;
        }
        if (!matterStack.isMatterEqual(resource)) return 0;
        double filled = Math.min(getSpace(), resource.getAmount());
        if (action.execute() && filled > 0) {
            matterStack.grow(filled);
            onContentsChanged();
        }
        return filled;
    }

    @Override
    public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        if (matterStack.isEmpty() || maxDrain <= 0) return MatterStack.EMPTY;
        double drained = Math.min(maxDrain, matterStack.getAmount());
        MatterStack result = new MatterStack(matterStack, drained);
        if (action.execute()) {
            matterStack.shrink(drained);
            onContentsChanged();
        }
        return result;
    }

    @Override
    public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty() || !resource.isMatterEqual(matterStack)) return MatterStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    protected void onContentsChanged() {
    }

    public CompoundTag writeToNBT(CompoundTag tag) { return matterStack.writeToNBT(tag); }

    public MatterTank readFromNBT(CompoundTag tag) {
        this.matterStack = MatterStack.loadMatterStackFromNBT(tag);
        return this;
    }
}

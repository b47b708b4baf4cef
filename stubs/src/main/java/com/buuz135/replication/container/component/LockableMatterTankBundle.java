// Stand-in for Replication's LockableMatterTankBundle (com.buuz135.replication.container.component): a matter tank that can be locked to one matter type.
package com.buuz135.replication.container.component;

import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

public class LockableMatterTankBundle<T> {
    private MatterTankComponent<T> inventory;
    private Predicate<MatterStack> cachedFilter;
    private MatterStack filter = MatterStack.EMPTY;
    private boolean isLocked;

    public LockableMatterTankBundle(MatterTankComponent<T> inventory) {
        this.inventory = inventory;
        this.cachedFilter = inventory.getInputFilter();
    }

    public MatterTankComponent<T> getTank() { return inventory; }

    public boolean isLocked() { return isLocked; }

    public void setLocked(boolean locked) {
        this.isLocked = locked;
        updateFilter();
    }

    public MatterStack getFilter() { return filter; }

    public void setFilter(MatterStack filter) {
        this.filter = filter == null ? MatterStack.EMPTY : filter;
        updateFilter();
    }

    private void updateFilter() {
        if (isLocked) {
            inventory.setInputFilter(stack -> filter.isMatterEqual(stack));
        } else {
            filter = MatterStack.EMPTY;
            inventory.setInputFilter(cachedFilter);
        }
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Locked", isLocked);
        tag.put("Filter", filter.writeToNBT(new CompoundTag()));
        tag.put("Tank", inventory.writeToNBT(new CompoundTag()));
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        inventory.readFromNBT(tag.getCompound("Tank"));
        filter = MatterStack.loadMatterStackFromNBT(tag.getCompound("Filter"));
        isLocked = tag.getBoolean("Locked");
        updateFilter();
    }
}

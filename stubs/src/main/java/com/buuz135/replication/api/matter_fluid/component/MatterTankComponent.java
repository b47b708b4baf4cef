// Stand-in for Replication's MatterTankComponent (com.buuz135.replication.api.matter_fluid.component): a named matter tank owned by a tile, with an input filter.
package com.buuz135.replication.api.matter_fluid.component;

import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.MatterTank;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

public class MatterTankComponent<T> extends MatterTank {
    private final String name;
    private T componentHarness;
    private Predicate<MatterStack> inputFilter = stack -> true;
    private Runnable onContentChange = () -> {};

    public MatterTankComponent(String name, double capacity) {
        super(capacity);
        this.name = name;
    }

    public T getComponentHarness() { return componentHarness; }

    public MatterTankComponent<T> setComponentHarness(T componentHarness) {
        this.componentHarness = componentHarness;
        return this;
    }

    public Predicate<MatterStack> getInputFilter() { return inputFilter; }

    public MatterTankComponent<T> setInputFilter(Predicate<MatterStack> inputFilter) {
        this.inputFilter = inputFilter == null ? stack -> true : inputFilter;
        return this;
    }

    public MatterTankComponent<T> setOnContentChange(Runnable onContentChange) {
        this.onContentChange = onContentChange;
        return this;
    }

    @Override
    public boolean isMatterValid(MatterStack stack) { return super.isMatterValid(stack) && inputFilter.test(stack); }

    @Override
    protected void onContentsChanged() { onContentChange.run(); }

    public CompoundTag serializeNBT() { return writeToNBT(new CompoundTag()); }

    public void deserializeNBT(CompoundTag tag) { readFromNBT(tag); }
}

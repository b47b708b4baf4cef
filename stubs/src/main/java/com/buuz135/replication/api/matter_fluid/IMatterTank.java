// Stand-in for Replication's IMatterTank (com.buuz135.replication.api.matter_fluid): a tank that holds one matter stack.
package com.buuz135.replication.api.matter_fluid;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface IMatterTank {
    MatterStack getMatter();

    double getMatterAmount();

    double getCapacity();

    boolean isMatterValid(MatterStack stack);

    double fill(MatterStack resource, IFluidHandler.FluidAction action);

    MatterStack drain(double maxDrain, IFluidHandler.FluidAction action);

    MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action);
}

// Stand-in for Titanium's MultiTankComponent (com.hrznstudio.titanium.component.fluid): the tanks of one tile.
package com.hrznstudio.titanium.component.fluid;

import java.util.LinkedHashSet;

public class MultiTankComponent<T> {
    private final LinkedHashSet<FluidTankComponent<T>> tanks = new LinkedHashSet<>();

    public LinkedHashSet<FluidTankComponent<T>> getTanks() { return tanks; }
}

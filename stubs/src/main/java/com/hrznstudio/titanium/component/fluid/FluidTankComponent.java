// Stand-in for Titanium's FluidTankComponent (com.hrznstudio.titanium.component.fluid): a named tank on a tile GUI.
package com.hrznstudio.titanium.component.fluid;

public class FluidTankComponent<T> {
    private final String name;
    private final int capacity;
    private final int posX;
    private final int posY;

    public FluidTankComponent(String name, int capacity, int posX, int posY) {
        this.name = name;
        this.capacity = capacity;
        this.posX = posX;
        this.posY = posY;
    }
}

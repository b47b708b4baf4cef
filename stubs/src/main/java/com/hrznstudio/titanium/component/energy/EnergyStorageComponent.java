// Stand-in for Titanium's EnergyStorageComponent (com.hrznstudio.titanium.component.energy): an energy buffer on a tile GUI.
package com.hrznstudio.titanium.component.energy;

import com.hrznstudio.titanium.api.IFactory;
import com.hrznstudio.titanium.api.client.IScreenAddon;
import com.hrznstudio.titanium.container.addon.IContainerAddon;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.energy.IEnergyStorage;

public class EnergyStorageComponent<T> implements IEnergyStorage {
    private final int capacity;
    private final int maxIn;
    private final int maxOut;
    private final int xPos;
    private final int yPos;
    private int energy;

    public EnergyStorageComponent(int maxStored, int maxIn, int maxOut, int xPos, int yPos) {
        this.capacity = maxStored;
        this.maxIn = maxIn;
        this.maxOut = maxOut;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = Math.max(0, Math.min(capacity - energy, Math.min(maxIn, toReceive)));
        if (!simulate) energy += received;
        return received;
    }

    public int extractEnergy(int toExtract, boolean simulate) {
        int extracted = Math.max(0, Math.min(energy, Math.min(maxOut, toExtract)));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    public int getEnergyStored() { return energy; }

    public int getMaxEnergyStored() { return capacity; }

    public boolean canExtract() { return maxOut > 0; }

    public boolean canReceive() { return maxIn > 0; }

    /**
     * This stub returns an empty list, while Titanium's version supplies the energy bar screen
     * addon.
     */
    public List<IFactory<? extends IScreenAddon>> getScreenAddons() { return new ArrayList<>(); }

    /**
     * This stub returns an empty list, while Titanium's version supplies a container addon that
     * syncs the stored energy.
     */
    public List<IFactory<? extends IContainerAddon>> getContainerAddons() { return new ArrayList<>(); }
}

// Stand-in for NeoForge's IFluidHandler (net.neoforged.neoforge.fluids.capability): only its FluidAction mode enum is used.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() { return this == EXECUTE; }
    }
}

// Stand-in for NeoForge's NeoForgeMod (net.neoforged.neoforge.common): NeoForge's own registered objects (milk fluid).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class NeoForgeMod {
    /** Bound only when some mod enables and registers the milk fluid. */
    public static final DeferredHolder<Fluid, Fluid> MILK =
            DeferredHolder.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", "milk"));

    private NeoForgeMod() {
    }
}

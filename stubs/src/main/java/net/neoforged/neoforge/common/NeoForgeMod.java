// Stand-in for NeoForge's NeoForgeMod (net.neoforged.neoforge.common): NeoForge's own registered objects (milk fluid).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeMod {
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "minecraft");
    /** Bound only when some mod enables the milk fluid and the fluids are registered. */
    public static final DeferredHolder<Fluid, Fluid> MILK = FLUIDS.register("milk", () -> new Fluid() {
        @Override public Item getBucket() { return Items.MILK_BUCKET; }
    });

    private NeoForgeMod() {
    }

    /** A mod that needs the milk fluid asks for it while it is constructed; NeoForge then registers it with the fluids. */
    public static void enableMilkFluid() {
        FLUIDS.register(ModLoader.modBus("neoforge"));
    }
}

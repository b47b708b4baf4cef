// Stand-in for AE2's AEFluidKey (appeng.api.stacks): a fluid key, compared by fluid; amounts are in mB.
package appeng.api.stacks;

import net.minecraft.world.level.material.Fluid;

public final class AEFluidKey extends AEKey {
    public static final long AMOUNT_BUCKET = 1000L;

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) { this.fluid = fluid; }

    public static AEFluidKey of(Fluid fluid) { return new AEFluidKey(fluid); }

    public Fluid getFluid() { return fluid; }

    @Override
    public boolean equals(Object other) { return other instanceof AEFluidKey key && key.fluid == fluid; }

    @Override
    public int hashCode() { return System.identityHashCode(fluid); }

    @Override
    public String toString() { return "AEFluidKey[" + fluid + "]"; }
}

/*
 * Gives static access to ReplicationCalculation's static cachedSyncTag field. Mixin supplies the
 * body, and the AssertionError is reached only if the accessor is not applied.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.calculation.ReplicationCalculation;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ReplicationCalculation.class, remap = false)
public interface ReplicationCalculationAccess {
    @Accessor("cachedSyncTag")
    static CompoundTag repindex$cachedSyncTag() {
        throw new AssertionError();
    }
}

/*
 * Intercepts the AE2 crafting CPU's co-processor count on return, hands the cluster and the
 * computed count to Ae2BulkCraftOps.spoofCoProcessors, and reports whatever that returns.
 */
package velvelin.repindex.mixin;

import appeng.me.cluster.implementations.CraftingCPUCluster;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.ae2.Ae2BulkCraftOps;

/** Lets [Ae2BulkCraftOps] replace the co-processor count of an AE2 crafting CPU. */
@Mixin(value = CraftingCPUCluster.class, remap = false)
public abstract class Ae2BulkCoProcessorsMixin {

    @Inject(method = "getCoProcessors", at = @At("RETURN"), cancellable = true)
    private void repindex$spoofBulkCoProcessors(CallbackInfoReturnable<Integer> cir) {
        int real = cir.getReturnValueI();
        // The cast through Object is needed because the mixin class is not statically a
        // CraftingCPUCluster; at runtime this is the cluster.
        int spoofed = Ae2BulkCraftOps.spoofCoProcessors((CraftingCPUCluster) (Object) this, real);
        // The return is only overridden when the value differs, so an unchanged count leaves the
        // original result alone.
        if (spoofed != real) {
            cir.setReturnValue(spoofed);
        }
    }
}

/*
 * Hooks the return of the bridge block entity's pattern push and, when the push reported true and
 * pot-indexer or bulk requests are waiting, overwrites the bridge's own request counter through a
 * shadowed field; the target is named by string with remapping off.
 */
package velvelin.repindex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.ad.MePotIndexerSupport;
import velvelin.repindex.compat.ae2.Ae2BulkCraftOps;

@Mixin(targets = "net.unfamily.repae2bridge.block.entity.RepAE2BridgeBlockEntity", remap = false)
public abstract class Ae2BridgeAccumulateMixin {

    /**
     * Shadow of the bridge's private counter; the name must match the target field exactly or the
     * mixin cannot apply.
     */
    @Shadow private int requestCounterTicks;

    @Inject(method = "pushPattern", at = @At("RETURN"))
    private void repindex$flushMePotRequests(CallbackInfoReturnable<Boolean> cir) {
        // After a successful push with pending pot or bulk requests, set the
        // bridge's request counter to 100 ticks.
        if (Boolean.TRUE.equals(cir.getReturnValue())
                && (MePotIndexerSupport.hasPending()
                    || Ae2BulkCraftOps.bridgeHasBulk(this))) {
            requestCounterTicks = 100;
        }
    }
}

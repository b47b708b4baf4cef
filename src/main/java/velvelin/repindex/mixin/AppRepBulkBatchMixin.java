/*
 * Both head injections on the AppRep connector's crafting provider pass the provider instance to
 * AppRepBulkBatch, and they cancel the original method only when the helper returns a non-null
 * Boolean.
 */
package velvelin.repindex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.apprep.AppRepBulkBatch;

/** Routes AppRep pattern pushes and busy checks through [AppRepBulkBatch];
 *  a null answer leaves the original behaviour. */
@Mixin(targets = "dev.lapis256.apprep.common.logic.ReplicationConnectorLogic$CraftingProvider", remap = false)
public abstract class AppRepBulkBatchMixin {

    /**
     * Runs before the provider's own push; a returned true or false becomes the push result and
     * the original body is skipped.
     */
    @Inject(method = "pushPattern", at = @At("HEAD"), cancellable = true)
    private void repindex$batchForBulk(IPatternDetails pattern, KeyCounter[] inputHolder,
            CallbackInfoReturnable<Boolean> cir) {
        Boolean r = AppRepBulkBatch
                .pushPattern(this, pattern, inputHolder);
        if (r != null) cir.setReturnValue(r);
    }

    /**
     * Runs before the original busy test, so a non-null answer here decides alone whether the
     * provider reports itself busy.
     */
    @Inject(method = "isBusy", at = @At("HEAD"), cancellable = true)
    private void repindex$busyWhenBatchFull(CallbackInfoReturnable<Boolean> cir) {
        Boolean r = AppRepBulkBatch.busyOverride(this);
        if (r != null) cir.setReturnValue(r);
    }
}

/*
 * Hooks three cooking pot methods so that items the AE2 grid can craft count as available stock,
 * and so that ingredient and container loading can go through MePotIndexerSupport. For loadBatch
 * and requestContainers, a non-null result from the support class becomes the return value and
 * skips the original. A null result lets the original method run unchanged.
 */
package velvelin.repindex.mixin;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sebastrn.applieddelight.blockentity.MECookingPotBlockEntity;

import velvelin.repindex.compat.ad.MePotIndexerSupport;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

@Mixin(targets = "sebastrn.applieddelight.blockentity.MECookingPotBlockEntity", remap = false)
public abstract class MECookingPotIndexerMixin {
    /**
     * Only the first getAvailableStacks call inside computeMaxCraftable is replaced (ordinal 0).
     * Any later calls still see plain storage contents.
     */
    @Redirect(
            method = "computeMaxCraftable",
            at = @At(value = "INVOKE", target = "Lappeng/api/storage/MEStorage;getAvailableStacks()Lappeng/api/stacks/KeyCounter;", ordinal = 0),
            remap = false
    )
    private KeyCounter repindex$includeCraftables(MEStorage storage) {
        // The merged view is built in a fresh counter. A null storage therefore yields only the
        // craftables instead of failing.
        var out = new KeyCounter();
        if (storage != null) {
            out.addAll(storage.getAvailableStacks());
        }
        // The cast works because at runtime this mixin and the accessor interface are both applied
        // to the same pot class.
        MePotIndexerSupport.addCraftablesToStock(((MECookingPotAccess) this).repindex$grid(), out);
        return out;
    }

    @Inject(method = "loadBatch", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$craftThroughAe2(CookingPotRecipe recipe, int batches, CallbackInfoReturnable<Integer> cir) {
        Integer crafted = MePotIndexerSupport.interceptLoad((MECookingPotBlockEntity) (Object) this, recipe, batches);
        if (crafted != null) {
            cir.setReturnValue(crafted);
        }
    }

    @Inject(method = "requestContainers", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$craftContainers(CallbackInfoReturnable<Boolean> cir) {
        Boolean result = MePotIndexerSupport.interceptContainers((MECookingPotBlockEntity) (Object) this);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }
}

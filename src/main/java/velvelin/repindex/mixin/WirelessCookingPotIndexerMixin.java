/*
 * Hooks three methods of a wireless cooking pot block entity and routes each one to
 * RsPotIndexerSupport. computeMaxCraftable sees a resource list built from the pot's network and
 * storage instead of the storage contents alone. loadBatch and requestContainers are offered to
 * the support class first, and they run as usual only when it returns null. The pot's network is
 * read through WirelessCookingPotAccess.
 */
package velvelin.repindex.mixin;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import java.util.Collection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity;

import velvelin.repindex.compat.rd.RsPotIndexerSupport;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;

/**
 * Indexer coverage for the wireless cooking pot: craftable resources count
 * toward what can be cooked, and batch loading and container requests can
 * be handled through RsPotIndexerSupport.
 */
@Mixin(targets = "sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity", remap = false)
public abstract class WirelessCookingPotIndexerMixin {

    // Resource list for computeMaxCraftable, extended with craftables.
    @Redirect(method = "computeMaxCraftable", at = @At(value = "INVOKE",
            target = "Lcom/refinedmods/refinedstorage/api/storage/root/RootStorage;getAll()Ljava/util/Collection;",
            ordinal = 0), remap = false)
    private Collection<ResourceAmount> repindex$includeCraftables(RootStorage storage) {
        // The cast to the accessor interface holds because both mixins target the same block
        // entity class.
        WirelessCookingPotAccess pot = (WirelessCookingPotAccess) this;
        return RsPotIndexerSupport.withCraftables(pot.repindex$network(), storage);
    }

    // A non-null result replaces the upstream batch load.
    @Inject(method = "loadBatch", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$craftThroughRs(CookingPotRecipe recipe, int batch, CallbackInfoReturnable<Integer> callback) {
        // A null result means the call was not handled, and the upstream loadBatch then runs with
        // the same recipe and batch.
        Integer completed = RsPotIndexerSupport.interceptLoad((WirelessCookingPotBlockEntity) (Object) this, recipe, batch);
        if (completed != null) {
            callback.setReturnValue(completed);
        }
    }

    @Inject(method = "requestContainers", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$craftContainers(CallbackInfoReturnable<Boolean> callback) {
        // As with loadBatch, a null Boolean leaves the original requestContainers in charge. Any
        // non-null value, true or false, becomes its result.
        Boolean filled = RsPotIndexerSupport.interceptContainers((WirelessCookingPotBlockEntity) (Object) this);
        if (filled != null) {
            callback.setReturnValue(filled);
        }
    }

}

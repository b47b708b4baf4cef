/*
 * After the kitchen builds its item-provider list for a player, expands each stacked provider into
 * its parts at the same position, and swaps in the new list only when at least one stacked
 * provider was found.
 */
package velvelin.repindex.mixin;

import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.cfb.CfbStackedKitchenProvider;

/** Replaces each [CfbStackedKitchenProvider] in the kitchen's provider list
 *  with its parts, so the list is flat. */
@Mixin(value = KitchenImpl.class, remap = false)
public abstract class KitchenImplCfbMixin {

    @Inject(method = "getItemProviders", at = @At("RETURN"), cancellable = true)
    private void repindex$flattenTerminalStorages(Player player,
                                                  CallbackInfoReturnable<List<KitchenItemProvider>> cir) {
        List<KitchenItemProvider> raw = cir.getReturnValue();
        // A null or empty list is returned as is.
        if (raw == null || raw.isEmpty()) return;

        // The +2 only presizes; the ArrayList grows if the parts outnumber it.
        List<KitchenItemProvider> flat = new ArrayList<>(raw.size() + 2);
        boolean changed = false;
        for (KitchenItemProvider p : raw) {
            if (p instanceof CfbStackedKitchenProvider sp) {
                // For example [A, S(B, C), D] becomes [A, B, C, D]; the order of the parts is
                // kept.
                flat.addAll(sp.parts());
                changed = true;
            } else {
                flat.add(p);
            }
        }
        // Without any stacked provider the original list object is returned unchanged.
        if (changed) cir.setReturnValue(flat);
    }
}

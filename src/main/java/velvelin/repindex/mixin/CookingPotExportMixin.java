/*
 * Two hooks on the Farmer's Delight cooking pot: the return of each cooking tick passes the pot to
 * CookingPotTerminalExport.drain, and remainder ejection first offers the remainder to
 * CookingPotTerminalExport.stash.
 */
package velvelin.repindex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.compat.fd.CookingPotTerminalExport;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;

/** Hands finished meals and ingredient remainders to [CookingPotTerminalExport];
 *  a remainder it stashes is not ejected. */
@Mixin(value = CookingPotBlockEntity.class, remap = false)
public abstract class CookingPotExportMixin {

    /**
     * The injector is static because cookingTick is static; the pot arrives as the last argument
     * instead of as this.
     */
    @Inject(method = "cookingTick", at = @At("RETURN"))
    private static void repindex$exportMeal(Level level, BlockPos pos, BlockState state,
                                            CookingPotBlockEntity cookingPot, CallbackInfo ci) {
        CookingPotTerminalExport.drain(cookingPot);
    }

    @Inject(method = "ejectIngredientRemainder", at = @At("HEAD"), cancellable = true)
    private void repindex$stashRemainder(ItemStack remainder, CallbackInfo ci) {
        // A true result means stash kept the remainder, and cancelling stops the pot from ejecting
        // it as well.
        if (CookingPotTerminalExport.stash((CookingPotBlockEntity) (Object) this, remainder)) {
            ci.cancel();
        }
    }
}

/*
 * Widens the interaction check of a storage terminal block entity. At the start of
 * canInteractWith, if TomsTerminals.canReach allows the player, the method returns true at once.
 * Otherwise no value is set, and the original check decides.
 */
package velvelin.repindex.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velvelin.repindex.compat.toms.TomsTerminals;

/**
 * Lets canInteractWith succeed whenever TomsTerminals says the player can
 * reach the terminal; otherwise the upstream check runs unchanged.
 */
@Mixin(targets = "com.tom.storagemod.block.entity.StorageTerminalBlockEntity", remap = false)
public abstract class TomsTerminalRangeMixin {

    @Inject(method = "canInteractWith", at = @At("HEAD"), cancellable = true)
    private void repindex$unbounded(Player player, boolean menuCheck, CallbackInfoReturnable<Boolean> callback) {
        // The instanceof test binds the mixed-in object as a BlockEntity for canReach, and when it
        // fails, canReach is never called.
        if ((Object) this instanceof BlockEntity terminal && TomsTerminals.canReach(player, terminal)) {
            callback.setReturnValue(true);
        }
    }

}

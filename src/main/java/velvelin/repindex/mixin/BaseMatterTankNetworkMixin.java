/*
 * Guards the matter tank's content-change handler at its head: level-less or client-side calls and
 * tanks with a registered network element run the original, and in every other case the bundle is
 * synced and the original is cancelled.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.hrznstudio.titanium.block_network.NetworkManager;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On the server, when the tank has no network element, only syncs the
 *  tank bundle and skips the original content-change handling. */
@Mixin(BaseMatterTankBlockEntity.class)
public class BaseMatterTankNetworkMixin {

    @Inject(method = "onTankContentChange", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$skipMissingNetwork(CallbackInfo ci) {
        BaseMatterTankBlockEntity<?> self = (BaseMatterTankBlockEntity<?>) (Object) this;
        Level level = self.getLevel();
        // Without a level there is nothing to look up, so the original handler runs unchanged.
        if (level == null || level.isClientSide) return;
        NetworkManager nm = NetworkManager.get(level);
        if (nm != null && nm.getElement(self.getBlockPos()) != null) return;
        // The cast to BaseMatterTankAccess works because that accessor mixin is applied to the
        // same tank class.
        self.syncObject(((BaseMatterTankAccess) self).repindex$getBundle());
        ci.cancel();
    }
}

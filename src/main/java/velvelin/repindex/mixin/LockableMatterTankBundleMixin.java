/*
 * Keeps matter tank locks tied to a type by replacing the bundle's filter update outright. The
 * injection runs at the head of updateFilter and always cancels it, so the shadowed isLocked,
 * filter and cachedFilter fields are set only here. A bulk tank harness is always forced into the
 * locked state. Any other tank either keeps a remembered type while locked or restores the cached
 * filter when unlocked.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.container.component.LockableMatterTankBundle;

import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.MatterKinds;
import velvelin.repindex.block.BulkMatterTankBlockEntity;

@Mixin(LockableMatterTankBundle.class)
public class LockableMatterTankBundleMixin {

    @Shadow private MatterTankComponent<?> inventory;
    @Shadow private Predicate<MatterStack> cachedFilter;
    @Shadow private MatterStack filter;
    @Shadow private boolean isLocked;

    @Inject(method = "updateFilter", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$keepLockFilter(CallbackInfo ci) {
        // For a bulk tank the player's lock toggle is overridden. The input filter lambda calls
        // bulk.lockedType() on every test, so a later change of the locked type takes effect
        // without another update, while the filter field holds only a snapshot.
        if (inventory.getComponentHarness() instanceof BulkMatterTankBlockEntity bulk) {
            MatterStack lockedStack = new MatterStack(bulk.lockedType(), 1);
            isLocked = true;
            filter = lockedStack;
            inventory.setInputFilter(stack -> MatterKinds.matches(stack, bulk.lockedType()));
            ci.cancel();
            return;
        }

        if (isLocked) {
            MatterStack attached = inventory.getMatter();
            // A lock with no recorded type adopts the matter the tank holds. Math.max keeps the
            // stored amount at least 1, so an amount of 0 becomes 1.
            if (filter.getMatterType() == MatterType.EMPTY && attached.getMatterType() != MatterType.EMPTY) {
                filter = new MatterStack(attached.getMatterType(), Math.max(attached.getAmount(), 1));
            }
            // The lambda reads the filter field each time it runs, so a later reassignment of
            // filter changes what the tank accepts.
            inventory.setInputFilter(stack -> filter.isMatterEqual(stack));
        } else {
            filter = MatterStack.EMPTY;
            inventory.setInputFilter(cachedFilter);
        }

        ci.cancel();
    }
}

/*
 * Invoker interface; casting a bundle to it and calling the method runs the bundle's private
 * filter update.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.container.component.LockableMatterTankBundle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the bundle's `updateFilter()`. */
@Mixin(LockableMatterTankBundle.class)
public interface LockableMatterTankBundleAccess {

    @Invoker("updateFilter")
    void repindex$updateFilter();
}

/*
 * Accessor interface giving read access to a matter tank's lockable tank bundle and write access
 * to its void-excess flag.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.buuz135.replication.container.component.LockableMatterTankBundle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BaseMatterTankBlockEntity.class)
public interface BaseMatterTankAccess {

    @Accessor("lockableMatterTankBundle")
    LockableMatterTankBundle<?> repindex$getBundle();

    /**
     * Generated setter for the private voidExcess field.
     */
    @Accessor("voidExcess")
    void repindex$setVoidExcess(boolean voidExcess);
}

/*
 * Exposes HolderSet.Named's bind method so that a named holder set's contents can be set directly.
 */
package velvelin.repindex.mixin;

import java.util.List;

import net.minecraft.core.HolderSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(HolderSet.Named.class)
public interface NamedHolderSetAccess {

    @Invoker("bind")
    void repindex$bind(List contents);
}

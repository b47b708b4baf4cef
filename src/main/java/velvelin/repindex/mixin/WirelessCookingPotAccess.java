/*
 * Mixin accessors over a wireless cooking pot block entity, giving the indexer intercepts its
 * network, root storage and meal container stack. The container stack has both a getter and a
 * setter, the others only getters.
 */
package velvelin.repindex.mixin;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to WirelessCookingPotBlockEntity internals for the RS intercept. */
@Mixin(targets = "sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity", remap = false)
public interface WirelessCookingPotAccess {

    @Accessor("network")
    Network repindex$network();

    @Accessor("rootStorage")
    RootStorage repindex$storage();

    @Accessor("mealContainerStack")
    ItemStack repindex$mealContainer();

    @Accessor("mealContainerStack")
    void repindex$setMealContainer(ItemStack stack);

}

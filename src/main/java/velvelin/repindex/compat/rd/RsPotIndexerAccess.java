/*
 * Exposes the wireless cooking pot's network, root storage and meal container by casting the pot
 * to WirelessCookingPotAccess, which every pot passed in must implement at runtime, or the cast
 * throws ClassCastException.
 */
package velvelin.repindex.compat.rd;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;

import net.minecraft.world.item.ItemStack;

import sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity;

import velvelin.repindex.mixin.WirelessCookingPotAccess;

/**
 * Thin access wrapper over {@link WirelessCookingPotAccess} for reading and writing the Refined Delight pot's
 * internals.
 */
public final class RsPotIndexerAccess {

    private RsPotIndexerAccess() {}

    public static Network network(WirelessCookingPotBlockEntity pot) {
        return ((WirelessCookingPotAccess) pot).repindex$network();
    }

    public static RootStorage storage(WirelessCookingPotBlockEntity pot) {
        return ((WirelessCookingPotAccess) pot).repindex$storage();
    }

    public static ItemStack mealContainer(WirelessCookingPotBlockEntity pot) {
        return ((WirelessCookingPotAccess) pot).repindex$mealContainer();
    }

    /**
     * Writes the required serving container directly into the pot; RsPotIndexerSupport calls it
     * after it loads a recipe's ingredients.
     */
    public static void setMealContainer(WirelessCookingPotBlockEntity pot, ItemStack stack) {
        ((WirelessCookingPotAccess) pot).repindex$setMealContainer(stack);
    }
}

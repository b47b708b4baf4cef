/*
 * Exposes the MECookingPotAccess accessors as static methods typed on the Applied Delight cooking
 * pot, giving the indexer the pot's grid, ME storage, wireless access point, meal container and
 * crafting player.
 */
package velvelin.repindex.compat.ad;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import sebastrn.applieddelight.blockentity.MECookingPotBlockEntity;

import velvelin.repindex.mixin.MECookingPotAccess;

/** Typed accessor boundary over MECookingPotAccess for the AD indexer. */
public final class MePotIndexerAccess {

    private MePotIndexerAccess() {
    }

    /**
     * Every method casts the pot to MECookingPotAccess, so a pot that does not implement that
     * interface at runtime throws ClassCastException.
     */
    public static IGrid grid(MECookingPotBlockEntity pot) {
        return ((MECookingPotAccess) pot).repindex$grid();
    }

    public static MEStorage storage(MECookingPotBlockEntity pot) {
        return ((MECookingPotAccess) pot).repindex$storage();
    }

    public static IWirelessAccessPoint accessPoint(MECookingPotBlockEntity pot) {
        return ((MECookingPotAccess) pot).repindex$accessPoint();
    }

    public static ItemStack mealContainer(MECookingPotBlockEntity pot) {
        return ((MECookingPotAccess) pot).repindex$mealContainer();
    }

    public static Player craftingPlayer(MECookingPotBlockEntity pot) {
        return ((MECookingPotAccess) pot).repindex$craftingPlayer();
    }
}

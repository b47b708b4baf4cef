/*
 * Exposes the ME cooking pot block entity's private grid, ME storage, wireless access point, meal
 * container stack and crafting player as getters. MECookingPotIndexerMixin casts the pot to this
 * interface to reach its grid.
 */
package velvelin.repindex.mixin;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "sebastrn.applieddelight.blockentity.MECookingPotBlockEntity", remap = false)
public interface MECookingPotAccess {
    @Accessor("grid")
    IGrid repindex$grid();

    @Accessor("meStorage")
    MEStorage repindex$storage();

    @Accessor("accessPoint")
    IWirelessAccessPoint repindex$accessPoint();

    @Accessor("mealContainerStack")
    ItemStack repindex$mealContainer();

    @Accessor("craftingPlayer")
    Player repindex$craftingPlayer();
}

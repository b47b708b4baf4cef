// Stand-in for NeoForge's ItemHandlerHelper (net.neoforged.neoforge.items): moving stacks into item handlers and players.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Offers the stack to each slot in turn; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) return stack;
        for (int slot = 0; slot < dest.getSlots() && !stack.isEmpty(); slot++) {
            stack = dest.insertItem(slot, stack, simulate);
        }
        return stack;
    }

    /** Like insertItem, but fills slots already holding the same item before empty ones. */
    public static ItemStack insertItemStacked(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) return stack;
        if (!stack.isStackable()) return insertItem(dest, stack, simulate);
        for (int slot = 0; slot < dest.getSlots() && !stack.isEmpty(); slot++) {
            if (ItemStack.isSameItemSameComponents(dest.getStackInSlot(slot), stack)) stack = dest.insertItem(slot, stack, simulate);
        }
        for (int slot = 0; slot < dest.getSlots() && !stack.isEmpty(); slot++) {
            if (dest.getStackInSlot(slot).isEmpty()) stack = dest.insertItem(slot, stack, simulate);
        }
        return stack;
    }

    /** Puts the stack into the player's inventory and drops whatever does not fit at the player's feet. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        player.getInventory().add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }
}

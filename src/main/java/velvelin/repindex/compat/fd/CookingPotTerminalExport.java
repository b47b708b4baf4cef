/*
 * Moves cooking pot output into a kitchen-linked remote terminal, only on the server side. stash
 * pushes a leftover container stack and shrinks the caller's stack to what was refused. drain
 * empties slot 8 of the pot and puts back whatever the terminal refuses. Both choose a terminal
 * through find, which first asks the Cooking for Blockheads kitchen lookup when that mod is
 * loaded. If that lookup finds nothing, find falls back to scanning a box around the pot for the
 * closest kitchen-linked terminal.
 */
package velvelin.repindex.compat.fd;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.cfb.CfbKitchenQueue;
import velvelin.repindex.compat.cfb.CfbNetworkCraft;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;

public final class CookingPotTerminalExport {

    private CookingPotTerminalExport() {
    }

    public static boolean stash(CookingPotBlockEntity pot, ItemStack remainder) {
        if (pot == null || remainder == null || remainder.isEmpty()) {
            return false;
        }
        Level level = pot.getLevel();
        // Client-side levels and pots without a level are ignored, so inventories are only changed
        // on the server.
        if (level == null || level.isClientSide) {
            return false;
        }
        RemoteTerminalBlockEntity terminal = find(level, pot.getBlockPos());
        if (terminal == null) {
            return false;
        }
        // The inserts work on a copy, and the caller's stack is changed once, by setCount, after
        // both inserts have run. Buckets go through the network-craft insert first, and only what
        // is left of them reaches acceptAndDump.
        ItemStack stack = remainder.copy();
        if (stack.is(Items.BUCKET)) {
            stack = CfbNetworkCraft.insert(terminal, stack);
        }
        if (!stack.isEmpty()) {
            stack = terminal.acceptAndDump(stack);
        }
        // Writes back the refused count: a remainder of 3 with 1 refused becomes 1 and returns
        // false, while 0 refused empties it and returns true.
        remainder.setCount(stack.getCount());
        return remainder.isEmpty();
    }

    public static void drain(CookingPotBlockEntity pot) {
        if (pot == null) {
            return;
        }
        Level level = pot.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }
        // Only slot 8 is read and emptied here; the other pot slots are left alone.
        ItemStack meal = pot.getInventory().getStackInSlot(8);
        if (meal.isEmpty()) {
            return;
        }
        RemoteTerminalBlockEntity terminal = find(level, pot.getBlockPos());
        if (terminal == null) {
            return;
        }
        // The items are really extracted (simulate false) before the terminal sees them, so any
        // that are refused are inserted back into slot 8 of the pot.
        ItemStack taken = pot.getInventory().extractItem(8, meal.getCount(), false);
        if (taken.isEmpty()) {
            return;
        }
        ItemStack leftover = terminal.acceptAndDump(taken);
        if (!leftover.isEmpty()) {
            pot.getInventory().insertItem(8, leftover, false);
        }
    }

    private static RemoteTerminalBlockEntity find(Level level, BlockPos start) {
        // The kitchen lookup takes precedence; the box scan only runs when it is unavailable or
        // returns null.
        if (ModList.get().isLoaded("cookingforblockheads")) {
            RemoteTerminalBlockEntity kitchen = CfbKitchenQueue.findTerminal(level, start);
            if (kitchen != null) {
                return kitchen;
            }
        }
        return nearby(level, start);
    }

    private static RemoteTerminalBlockEntity nearby(Level level, BlockPos origin) {
        RemoteTerminalBlockEntity best = null;
        int bestDist = Integer.MAX_VALUE;
        // Scans a 17 by 9 by 17 box (±8 horizontally, ±4 vertically), 2601 positions, and keeps
        // the linked terminal with the smallest Manhattan distance. Because the comparison is
        // strict, ties keep the first one found; null means none.
        for (int x = -8; x <= 8; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (level.getBlockEntity(pos) instanceof RemoteTerminalBlockEntity remote && remote.kitchenLinked()) {
                        int dist = origin.distManhattan(pos);
                        if (best == null || dist < bestDist) {
                            best = remote;
                            bestDist = dist;
                        }
                    }
                }
            }
        }
        return best;
    }
}

/*
 * Returns crafted stacks to storage and gives back whatever did not fit. One path hands the stack
 * to the kitchen's terminal. The other gathers item handlers around the kitchen and fills them
 * nearest first. Handlers are gathered first by a flood fill over connected blocks from the table
 * position, or the player's position if there is none. Only if that finds nothing does it scan a
 * fixed box around that point. Terminals, pipe-like blocks and cooking blocks are never filled on
 * this path.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.block.RemoteTerminalPush;

/**
 * Inserting crafted items back into storage.
 */
final class CfbKitchenInsert {
    private CfbKitchenInsert() {}

    /** Deposit into the kitchen's terminal; leftovers are dumped. */
    static ItemStack intoTerminal(ServerPlayer player, Kitchen kitchen, ItemStack stack) {
        // A null stack becomes ItemStack.EMPTY and an empty stack is returned as it is, so callers
        // never receive null.
        if (stack == null || stack.isEmpty()) return stack == null ? ItemStack.EMPTY : stack;
        RemoteTerminalBlockEntity terminal = CfbKitchenQueue.findTerminal(player, kitchen);
        // With no terminal found, nothing is inserted and the whole stack comes back as the
        // remainder.
        if (terminal == null) return stack;
        return terminal.acceptAndDump(stack);
    }

    /** Put crafted leftovers back into the nearest attached storage. */
    static ItemStack intoNearest(ServerPlayer player, KitchenImpl kitchen, ItemStack stack) {
        if (stack == null || stack.isEmpty() || player.level() == null) {
            return stack == null ? ItemStack.EMPTY : stack;
        }
        Level level = player.level();
        BlockPos start = CfbKitchenQueue.tablePos(kitchen);
        // If the kitchen gives no table position, the search is centred on the player's block
        // instead.
        if (start == null) start = player.blockPosition();
        java.util.List<Candidate> candidates = new ArrayList<>();
        collectKitchen(level, start, candidates);
        // The box scan runs only when the flood fill found no insertable handler at all.
        if (candidates.isEmpty()) collectNearby(level, start, candidates);
        // List.sort is stable, so candidates at equal distance keep the order in which they were
        // discovered.
        candidates.sort(java.util.Comparator.comparingInt(c -> c.distance));
        // Insertion works on a copy, so the caller's stack object is never the one handed to the
        // handlers.
        ItemStack remainder = stack.copy();
        for (Candidate candidate : candidates) {
            if (remainder.isEmpty()) break;
            // Each handler receives only what the previous ones refused; insertItemStacked tops up
            // matching stacks before using empty slots.
            remainder = ItemHandlerHelper.insertItemStacked(candidate.handler, remainder, false);
        }
        return remainder;
    }

    /**
     * Breadth-first walk from the centre, which is always checked itself. Only neighbours that
     * pass CfbKitchenQueue.continues are expanded. Upward the reach is two blocks, so from y=64
     * both y=65 and y=66 are tried.
     */
    private static void collectKitchen(Level level, BlockPos center, java.util.List<Candidate> out) {
        Set<BlockPos> checked = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(center);
        checked.add(center);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            addIfInsertable(level, center, pos, out);
            for (Direction dir : Direction.values()) {
                int range = dir == Direction.UP ? 2 : 1;
                for (int i = 1; i <= range; i++) {
                    BlockPos next = pos.relative(dir, i);
                    // A position is marked as checked even when continues rejects it, so it is not
                    // tested again from another side.
                    if (!checked.add(next)) continue;
                    if (!CfbKitchenQueue.continues(level.getBlockState(next), level.getBlockEntity(next))) continue;
                    queue.add(next);
                }
            }
        }
    }

    private static void collectNearby(Level level, BlockPos center, java.util.List<Candidate> out) {
        // Covers 17 x 9 x 17 = 2601 positions around the centre, all added at their own distance.
        for (int x = -8; x <= 8; x++) for (int y = -4; y <= 4; y++) for (int z = -8; z <= 8; z++) {
            addIfInsertable(level, center, center.offset(x, y, z), out);
        }
    }

    private static void addIfInsertable(Level level, BlockPos center, BlockPos pos, java.util.List<Candidate> out) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        // Positions without a block entity, terminals, pipe-like blocks and cooking blocks are
        // never candidates.
        if (be == null || be instanceof RemoteTerminalBlockEntity || RemoteTerminalPush.isPipeLike(state, be) || isProcessor(state)) return;
        IItemHandler handler = handler(level, pos, be);
        if (handler == null) return;
        // Distance is Manhattan from the centre, e.g. an offset of (2, 1, -3) gives 6.
        out.add(new Candidate(handler, center.distManhattan(pos)));
    }

    private static boolean isProcessor(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return false;
        String path = id.getPath();
        // Matches any block whose registry path contains one of these words, from any namespace.
        return path.contains("oven") || path.contains("stove") || path.contains("cooking_pot")
                || path.contains("skillet") || path.contains("cooking_table") || path.contains("kitchen_station");
    }

    /**
     * For a terminal, the handler exposed on its UP face is preferred. Otherwise the unsided
     * handler is tried, then each face in Direction order, and the first non-null one is returned.
     */
    private static IItemHandler handler(Level level, BlockPos pos, BlockEntity be) {
        if (be instanceof RemoteTerminalBlockEntity) {
            IItemHandler exposed = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
            if (exposed != null) return exposed;
        }
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler != null) return handler;
        for (Direction dir : Direction.values()) {
            handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, dir);
            if (handler != null) return handler;
        }
        return null;
    }

    private record Candidate(IItemHandler handler, int distance) {}
}

/*
 * Answers whether a kitchen station from the appliedcooking mod, reachable from a remote terminal
 * through connected kitchen blocks, sits on the same AE2 grid that the terminal links to.
 * sharesAe2 keeps a one-entry cache keyed by terminal and game tick. walk does a breadth-first
 * search over the connected kitchen blocks, and sameGrid reads each station's grid through a
 * reflected field and compares it by identity.
 */
package velvelin.repindex.compat.cfb;

import appeng.api.networking.IGrid;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.Ae2FallbackBridge;

final class CfbKitchenStations {

    // A grid walk is heavy: cache the result keyed by terminal + game tick.
    private static RemoteTerminalBlockEntity lastTerminal;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first call cannot hit the cache.
     */
    private static long lastTick = Long.MIN_VALUE;
    private static boolean lastShare;

    private CfbKitchenStations() { }

    /** True when an Applied Cooking kitchen station connected to the terminal sits on the terminal's AE2 grid. */
    static boolean sharesAe2(final RemoteTerminalBlockEntity terminal) {
        if (terminal == null || !ModList.get().isLoaded("appliedcooking") || !ModList.get().isLoaded("ae2")) {
            return false;
        }
        // With no level the tick reads as 0 and the result is false, because the walk needs a
        // level.
        long gt = terminal.getLevel() == null ? 0L : terminal.getLevel().getGameTime();
        // Both the terminal identity and the tick must match, so another terminal or the next tick
        // triggers a fresh walk.
        if (terminal == lastTerminal && gt == lastTick) return lastShare;
        IGrid ours = Ae2FallbackBridge.linkedGrid(terminal);
        lastTerminal = terminal;
        lastTick = gt;
        lastShare = ours != null && terminal.getLevel() != null
                && walk(terminal.getLevel(), terminal.getBlockPos(), ours);
        return lastShare;
    }

    /**
     * Breadth-first search through connected kitchen blocks, reaching up to two blocks upward.
     */
    private static boolean walk(final Level level, final BlockPos start, final IGrid ours) {
        Set<BlockPos> checked = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // Positions are marked checked when first seen, whether or not they continue the kitchen,
        // so no block is tested twice.
        checked.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // The start position is tested as well, before any of its neighbors.
            if (sameGrid(level.getBlockEntity(pos), ours)) return true;
            for (Direction dir : Direction.values()) {
                // Upward, both the block above and the one two above are probed, so one
                // non-kitchen block between kitchen blocks can be stepped over; other directions
                // look only one block away.
                int upSearch = dir == Direction.UP ? 2 : 1;
                for (int n = 1; n <= upSearch; n++) {
                    BlockPos next = pos.relative(dir, n);
                    if (!checked.add(next)) continue;
                    if (CfbKitchenQueue.continues(level.getBlockState(next), level.getBlockEntity(next))) {
                        queue.add(next);
                    }
                }
            }
        }
        return false;
    }

    private static boolean sameGrid(final BlockEntity blockEntity, final IGrid ours) {
        if (blockEntity == null || ours == null) return false;
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(blockEntity.getBlockState().getBlock());
        // Only blocks whose registry id is in the appliedcooking namespace and whose path contains
        // kitchen_station count.
        if (key == null || !"appliedcooking".equals(key.getNamespace()) || !key.getPath().contains("kitchen_station")) {
            return false;
        }
        IGrid theirs = gridOf(blockEntity);
        return theirs != null && theirs == ours;
    }

    /**
     * Looked up on the class of the first block entity passed in and reused afterwards;
     * getDeclaredField sees only fields declared on that exact class.
     */
    private static Field gridField;

    private static IGrid gridOf(final BlockEntity blockEntity) {
        try {
            if (gridField == null) {
                gridField = blockEntity.getClass().getDeclaredField("grid");
                gridField.setAccessible(true);
            }
            Object value = gridField.get(blockEntity);
            return value instanceof IGrid grid ? grid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}

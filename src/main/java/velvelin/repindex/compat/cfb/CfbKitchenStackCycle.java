package velvelin.repindex.compat.cfb;

import com.buuz135.replication.network.MatterNetwork;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Tracks one stack-mode craft cycle per player and sizes its request copies.
 */
final class CfbKitchenStackCycle {

    /** Default stack request size. */
    static final int COPIES = 16;
    /**
     * 20 * 60 * 10 = 12000 ticks, ten minutes at 20 ticks per second.
     */
    private static final long QUEUE_TIMEOUT_TICKS = 20L * 60L * 10L;
    /** Short cooldown after a craft has finished. */
    private static final long CRAFT_COOLDOWN_TICKS = 20L;

    private static final Map<UUID, Cycle> CYCLES = new HashMap<>();

    /**
     * After finishCraft, taskIds is an immutable empty set; prune then takes the empty-set branch
     * and never edits it.
     */
    private record Cycle(Set<String> taskIds, long expireAt, long startedAt) { }

    private CfbKitchenStackCycle() { }

    static int copies(final boolean stack) {
        return stack ? COPIES : 1;
    }

    /**
     * Caps request copies so the merged output tops out near {@code maxStackSize}.
     * Falls back to COPIES when the result stack is missing or empty.
     */
    static int copies(final boolean stack, final ItemStack result) {
        // Aims for about one full stack of output. Result count 4 with max 64 gives 16 copies;
        // count 3 gives 21 (63 items). A count above the max still gives 1.
        if (!stack) return 1;
        if (result == null || result.isEmpty()) return COPIES;
        int stored = Math.max(1, result.getCount());
        int max    = Math.max(1, result.getMaxStackSize());
        return Math.max(1, max / stored);
    }

    /** Resolve the recipe by id on the player level and forward to {@link #copies(boolean, ItemStack)}. */
    static int copies(final boolean stack, final ServerPlayer player, final ResourceLocation recipeId) {
        if (!stack) return 1;
        // When the recipe cannot be resolved, the default is COPIES, not 1.
        if (player == null || recipeId == null || player.level() == null) return COPIES;
        RecipeHolder<?> holder = player.level().getRecipeManager()
                .byKey(CfbKitchenFeasts.tableRecipe(player.level(), recipeId)).orElse(null);
        if (holder == null) return COPIES;
        return copies(true, holder.value().getResultItem(player.level().registryAccess()));
    }

    /**
     * Prune first, so an expired or drained cycle never blocks a new one.
     */
    static boolean busy(final ServerPlayer player, final MatterNetwork network) {
        prune(player, network);
        return CYCLES.containsKey(player.getUUID());
    }

    static boolean owned(final ServerPlayer player) {
        return player != null && CYCLES.containsKey(player.getUUID());
    }

    /**
     * At most one live cycle per player; a new one expires after QUEUE_TIMEOUT_TICKS unless
     * released earlier.
     */
    static boolean claim(final ServerPlayer player, final MatterNetwork network) {
        if (busy(player, network)) return false;
        long now = player.level().getGameTime();
        CYCLES.put(player.getUUID(), new Cycle(new HashSet<>(), now + QUEUE_TIMEOUT_TICKS, now));
        return true;
    }

    static void attach(final ServerPlayer player, final Collection<String> taskIds) {
        Cycle cycle = CYCLES.get(player.getUUID());
        // Without a prior claim, attach is a no-op.
        if (cycle == null) return;
        cycle.taskIds().addAll(taskIds);
    }

    /**
     * The craft has finished, so replace the cycle with a short cooldown instead of the
     * long queue timeout.
     */
    static void finishCraft(final ServerPlayer player) {
        long now = player.level().getGameTime();
        // An empty task set means prune releases it once the network is idle and a tick has
        // passed, or after 20 ticks at the latest.
        CYCLES.put(player.getUUID(), new Cycle(Set.<String>of(), now + CRAFT_COOLDOWN_TICKS, now));
    }

    static void abort(final ServerPlayer player) {
        CYCLES.remove(player.getUUID());
    }

    static void prune(final ServerPlayer player, final MatterNetwork network) {
        UUID id = player.getUUID();
        Cycle cycle = CYCLES.get(id);
        if (cycle == null) return;
        long now = player.level().getGameTime();
        // Expiry releases the cycle whatever the network state.
        if (now >= cycle.expireAt()) {
            CYCLES.remove(id);
            return;
        }
        boolean networkBusy = CfbNetworkCraft.busy(id);
        if (cycle.taskIds().isEmpty()) {
            // No replication task to track. Release the cycle once nothing is still running
            // and at least one tick has passed since it started.
            if (!networkBusy && now > cycle.startedAt()) CYCLES.remove(id);
            return;
        }
        // With no network the task ids cannot be checked; the cycle waits for a later call or for
        // expiry.
        if (network == null) return;
        var pending = network.getTaskManager().getPendingTasks();
        // Drop tasks the network no longer lists as pending.
        cycle.taskIds().removeIf(taskId -> !pending.containsKey(taskId));
        if (cycle.taskIds().isEmpty() && !networkBusy) {
            CYCLES.remove(id);
        }
    }
}

/*
 * Fills one player's pattern library with every registry item the config admits, spreading the
 * work over server ticks. start or startFor records a pending owner and collects candidate stacks
 * on a daemon thread. The list is then handed back to the server thread, which creates the static
 * running job unless the pending owner was cleared or replaced meanwhile. Each post-tick calls
 * step, which adds up to BATCH patterns and then rests REST_TICKS ticks, until the candidates run
 * out or the library reaches capacity. finish clears running and syncs the owner, while cancelFor,
 * stop and server shutdown clear both pending and running state.
 */
package velvelin.repindex.command;

import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.pattern.IMatterPatternModifier;
import com.buuz135.replication.calculation.ReplicationCalculation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import velvelin.repindex.RepindexConfig;
import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.network.RepindexNetwork;

@EventBusSubscriber(modid = "repindex")
public final class MaxDatabaseJob {

    /**
     * Limit on patterns added per step call; skipped candidates don't count toward it, so one step
     * may scan far more than 64 entries.
     */
    public static final int BATCH = 64;
    /**
     * Ticks waited between batches: step sets rest to 10, the next 10 post-ticks only decrement
     * it, and the 11th runs the next batch.
     */
    public static final int REST_TICKS = 10;

    /**
     * The job being stepped by onTick; null when nothing is adding patterns, including during
     * candidate collection.
     */
    private static MaxDatabaseJob running;
    /**
     * Non-null marks the collection phase; it is set before the collector thread starts and read
     * again in the server.execute callback, which drops its list if the value was cleared or now
     * names another owner.
     */
    private static volatile UUID pendingOwner;

    private final UUID owner;
    private final List<ItemStack> candidates;
    /**
     * Index of the next candidate to examine; it only grows, so left() is simply the list size
     * minus it.
     */
    private int cursor;
    /**
     * added and skipped accumulate over the whole job and feed the progress, stop and finish
     * messages.
     */
    private int added;
    private int skipped;

    // Ticks to wait before the next batch.
    private int rest;

    private MaxDatabaseJob(UUID owner, List<ItemStack> candidates) {
        this.owner = owner;
        this.candidates = candidates;
    }

    public static boolean isRunning() {
        return running != null || pendingOwner != null;
    }

    /**
     * True for this owner both while candidates are being collected and while the job is stepping.
     */
    public static boolean isRunningFor(UUID owner) {
        if (owner == null) {
            return false;
        }
        if (owner.equals(pendingOwner)) {
            return true;
        }
        return running != null && owner.equals(running.owner);
    }

    /**
     * Returns 1 once collection is launched and 0 after sending a failure; the idle and
     * calculation checks here let the player get a specific message before startFor repeats them.
     */
    public static int start(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.repindex.maxdatabase.player"));
            return 0;
        }
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) {
            source.sendFailure(Component.translatable("command.repindex.mattercount.not_ready"));
            return 0;
        }
        if (isRunning()) {
            source.sendFailure(Component.translatable("command.repindex.maxdatabase.busy"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("command.repindex.maxdatabase.working"), false);
        startFor(source.getServer(), player.getUUID());
        return 1;
    }

    /**
     * A true result only means the collector thread was launched; running is set on a later
     * server-thread task, so callers see isRunning through pendingOwner until then.
     */
    public static boolean startFor(MinecraftServer server, UUID owner) {
        if (server == null || owner == null || isRunning()) {
            return false;
        }
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) {
            return false;
        }
        pendingOwner = owner;
        // Candidates are collected off-thread; the job itself starts back on the server thread.
        Thread thread = new Thread(() -> {
            List<ItemStack> candidates = collectCandidates();
            server.execute(() -> {
                // A cancel, stop or shutdown during collection leaves pendingOwner null, so the
                // collected list is discarded here.
                if (pendingOwner == null || !owner.equals(pendingOwner)) {
                    return;
                }
                pendingOwner = null;
                if (running != null) {
                    return;
                }
                // If the library data is null, pruning is skipped and the job's first step ends it
                // with the failed message.
                PlayerPatternLibraryData data = PlayerPatternLibraryData.get(server, owner);
                if (data != null) {
                    data.pruneInvalid();
                }
                running = new MaxDatabaseJob(owner, candidates);
                tell(server, owner, Component.translatable("command.repindex.maxdatabase.started",
                        candidates.size(), RepindexConfig.libraryCapacity()));
            });
        }, "repindex-maxdatabase");
        // A daemon thread does not keep the JVM alive if the server exits mid-collection.
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /**
     * Clears pending and running state only when they belong to this owner and reports whether
     * either was cleared; no message or sync is sent, unlike finish.
     */
    public static boolean cancelFor(UUID owner) {
        if (owner == null) {
            return false;
        }
        boolean cancelled = false;
        if (owner.equals(pendingOwner)) {
            pendingOwner = null;
            cancelled = true;
        }
        if (running != null && owner.equals(running.owner)) {
            running = null;
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * Ends the current job whoever owns it. During candidate collection running is still null;
     * clearing pendingOwner then drops the collected list, so the job never starts.
     */
    public static int stop(CommandSourceStack source) {
        if (running == null && pendingOwner == null) {
            source.sendFailure(Component.translatable("command.repindex.maxdatabase.idle"));
            return 0;
        }
        pendingOwner = null;
        MaxDatabaseJob job = running;
        running = null;
        source.sendSuccess(() -> Component.translatable("command.repindex.maxdatabase.stopped",
                job == null ? 0 : job.added, job == null ? 0 : job.skipped, job == null ? 0 : job.left()), false);
        return 1;
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (running != null) {
            running.step(event.getServer());
        }
    }

    /**
     * A collector thread still working after shutdown finds pendingOwner null and its callback
     * returns without starting a job.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        running = null;
        pendingOwner = null;
    }

    /**
     * Each call either burns one rest tick or processes one batch, ending the job through finish
     * on missing data, a full library or exhausted candidates.
     */
    private void step(MinecraftServer server) {
        if (rest > 0) {
            rest--;
            return;
        }
        PlayerPatternLibraryData data = PlayerPatternLibraryData.get(server, owner);
        if (data == null) {
            finish(server, "command.repindex.maxdatabase.failed");
            return;
        }
        int cap = RepindexConfig.libraryCapacity();
        // Checked before the loop so a library that filled up between batches ends as full rather
        // than continuing.
        if (data.used(owner) >= cap) {
            finish(server, "command.repindex.maxdatabase.full");
            return;
        }

        int batchAdded = 0;
        while (batchAdded < BATCH && cursor < candidates.size()) {
            // Rechecked on every iteration because each successful addPattern raises the used
            // count.
            if (data.used(owner) >= cap) {
                finish(server, "command.repindex.maxdatabase.full");
                return;
            }
            ItemStack stack = candidates.get(cursor++);
            // The config is checked again because it may have changed since collection; items
            // already complete are counted as skipped, not added.
            if (!RepindexConfig.canEnterLibrary(stack) || data.isComplete(owner, stack)) {
                skipped++;
                continue;
            }
            IMatterPatternModifier.ModifierAction action =
                    data.addPattern(server.registryAccess(), owner, stack, 1.0f);
            // A FULL action carrying no pattern means the library refused the item, so it is not
            // counted and the job ends.
            if (action.getType() == IMatterPatternModifier.ModifierType.FULL && action.getPattern() == null) {
                finish(server, "command.repindex.maxdatabase.full");
                return;
            }
            added++;
            batchAdded++;
        }

        // Example with 150 admitted candidates: steps add 64 (cursor 64), then 64 (cursor 128),
        // then 22, and that third step ends with done instead of a progress message.
        if (cursor >= candidates.size()) {
            finish(server, "command.repindex.maxdatabase.done");
            return;
        }
        rest = REST_TICKS;
        tell(server, owner, Component.translatable("command.repindex.maxdatabase.progress",
                added, skipped, left()));
    }

    /**
     * Clears running before anything else, then refreshes the owner's client if online and their
     * networks, and reports added, skipped and capacity under the given key.
     */
    private void finish(MinecraftServer server, String key) {
        running = null;
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) {
            RepindexNetwork.syncIndexedItems(player);
        }
        IdentificationIndexerBlockEntity.notifyOwnerNetworks(owner);
        tell(server, owner, Component.translatable(key, added, skipped, RepindexConfig.libraryCapacity()));
    }

    private int left() {
        return Math.max(0, candidates.size() - cursor);
    }

    /**
     * Runs on the collector thread; each item's default instance is filtered by the config and
     * stored as a copy of count one.
     */
    private static List<ItemStack> collectCandidates() {
        List<ItemStack> list = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (RepindexConfig.canEnterLibrary(stack)) {
                list.add(stack.copyWithCount(1));
            }
        }
        return list;
    }

    /**
     * Messages to an offline owner are dropped without error.
     */
    private static void tell(MinecraftServer server, UUID owner, Component message) {
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) {
            player.sendSystemMessage(message);
        }
    }

}

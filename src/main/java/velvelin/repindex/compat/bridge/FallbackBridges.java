package velvelin.repindex.compat.bridge;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.menu.RemoteIndexerMenu;

// Shared logic for the AE2 and Refined Storage fallback crafting bridges: detecting whether a fallback
// should engage, tracking live terminals, queueing a replication order on a terminal's bound network,
// the exclusive queue lock between crafting faces, and indexer/library lookups for a terminal.
public final class FallbackBridges {

    // Maximum items per replication order.
    public static final int MAX_BATCH = 64;
    // Grace window (in game ticks) after which a queue lock self-clears if no terminal bound to the same
    // indexer has a pending order.
    public static final int QUEUE_GRACE_TICKS = 200; // 10 seconds at 20 TPS

    // Which crafting face currently holds a queue lock.
    public enum Face { AE2, RS, INDEXER }

    // Live terminals scanned by the server tick. Weak so unloaded/removed terminals fall out.
    private static final Set<RemoteTerminalBlockEntity> LIVE = Collections.newSetFromMap(new WeakHashMap<>());
    // Exclusive queue lock per bound indexer (or per terminal when unbound): one face holds it at a time.
    private static final Map<String, QueueLock> QUEUE_LOCKS = new HashMap<>();

    private FallbackBridges() {
    }

    // Whether any of the official Replication AE2 bridge mods is loaded.
    public static boolean ae2Official() {
        return ModList.get().isLoaded("repae2bridge") || ModList.get().isLoaded("rep_ae2_bridge")
                || ModList.get().isLoaded("apprep");
    }

    public static boolean rsOfficial() {
        return ModList.get().isLoaded("replication_rs2_bridge");
    }

    public static boolean ae2Fallback() {
        // Without a terminal, the fallback engages only when the mod is present and none of the
        // official bridges is loaded.
        return ModList.get().isLoaded("ae2") && !ae2Official();
    }

    public static boolean rsFallback() {
        return ModList.get().isLoaded("refinedstorage") && !rsOfficial();
    }

    // Per-terminal overloads: engage only when the corresponding mod is present and this terminal is not
    // served by that official bridge.
    public static boolean ae2Fallback(RemoteTerminalBlockEntity terminal) {
        return ModList.get().isLoaded("ae2") && !OfficialLinks.ae2On(terminal);
    }

    public static boolean rsFallback(RemoteTerminalBlockEntity terminal) {
        return ModList.get().isLoaded("refinedstorage") && !OfficialLinks.rsOn(terminal);
    }

    // ------------------------------------------------------------------ terminal set

    public static void watch(RemoteTerminalBlockEntity terminal) {
        if (terminal != null) {
            // Null is ignored, and watching an already watched terminal is a no-op because LIVE is
            // a set.
            LIVE.add(terminal);
        }
    }

    // On terminal removal/unload, release this terminal's fallback providers and stop watching it.
    public static void drop(RemoteTerminalBlockEntity terminal) {
        if (terminal == null) {
            return;
        }
        LIVE.remove(terminal);
        // Only touch a fallback's registry if its mod is loaded, so AE2/RS classes are never referenced
        // when the mod isn't there.
        if (ModList.get().isLoaded("ae2")) {
            Ae2FallbackBridge.detach(terminal);
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            RsFallbackBridge.detach(terminal);
        }
    }

    // Re-syncs every live terminal's fallback providers; on terminals whose fallback is disabled,
    // detaches any provider.
    public static void tick() {
        if (LIVE.isEmpty()) {
            return;
        }
        // Iterates a copy because sync and detach run inside the loop, and the weak set can lose
        // entries to garbage collection.
        for (RemoteTerminalBlockEntity terminal : Set.copyOf(LIVE)) {
            // Client-side and removed terminals are never synced.
            if (terminal.isRemoved() || terminal.getLevel() == null || terminal.getLevel().isClientSide) {
                continue;
            }
            if (ae2Fallback(terminal)) {
                Ae2FallbackBridge.sync(terminal);
            } else if (ModList.get().isLoaded("ae2")) {
                Ae2FallbackBridge.detach(terminal);
            }
            if (rsFallback(terminal)) {
                RsFallbackBridge.sync(terminal);
            } else if (ModList.get().isLoaded("refinedstorage")) {
                RsFallbackBridge.detach(terminal);
            }
        }
    }

    // Unregisters every fallback provider and drops all tracked state.
    public static void clear() {
        for (RemoteTerminalBlockEntity terminal : Set.copyOf(LIVE)) {
            // Only terminals still in the weak set are reached here; the bridge clears below also
            // remove providers whose terminal has already fallen out of LIVE.
            drop(terminal); // unregisters both AE2 and RS providers for every terminal (per-mod safe)
        }
        LIVE.clear();
        QUEUE_LOCKS.clear();
        OfficialLinks.clear();
        if (ModList.get().isLoaded("ae2")) {
            Ae2FallbackBridge.clear();
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            RsFallbackBridge.clear();
        }
    }

    // ------------------------------------------------------------------ shared state

    // True when another crafting face currently holds this terminal's queue lock.
    public static boolean blocked(RemoteTerminalBlockEntity terminal, Face face) {
        QueueLock lock = liveLock(terminal);
        // The face that holds the lock is never blocked by it; only the other faces are.
        return lock != null && lock.face != face;
    }

    // True when any face holds this terminal's queue lock.
    public static boolean held(RemoteTerminalBlockEntity terminal) {
        return liveLock(terminal) != null;
    }

    // Records that 'face' just queued an order, stamping the lock with the current game time so a stale
    // lock self-clears if no pending order survives.
    public static void hold(RemoteTerminalBlockEntity terminal, Face face) {
        if (terminal == null || face == null) {
            return;
        }
        // A new hold replaces any existing lock for the key, taking over the face and restarting
        // the grace window.
        QUEUE_LOCKS.put(lockKey(terminal), new QueueLock(face, now(terminal)));
    }

    // Adds a replication order to the terminal's bound network. Requires the pattern to be complete for
    // the bound indexer's owner.
    public static boolean post(RemoteTerminalBlockEntity terminal, ItemStack stack, int amount) {
        if (terminal == null || stack == null || stack.isEmpty() || amount <= 0) {
            return false;
        }
        if (!(terminal.getLevel() instanceof ServerLevel level)) {
            return false;
        }
        MatterNetwork network = terminal.boundNetwork();
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(level.getServer(), terminal.bind());
        if (network == null || indexer == null || indexer.getOwner() == null) {
            return false;
        }
        var library = PlayerPatternLibraryData.get(level.getServer(), indexer.getOwner());
        if (library == null || !library.isComplete(indexer.getOwner(), stack)) {
            return false;
        }
        // Requests above 64 are capped, so a request for 100 queues one order for 64; the mode is
        // SINGLE only when the count is 1.
        int count = Math.min(MAX_BATCH, amount);
        ReplicationTask task = new ReplicationTask(stack.copyWithCount(1), count,
                count > 1 ? IReplicationTask.Mode.MULTIPLE : IReplicationTask.Mode.SINGLE,
                terminal.getBlockPos(), false);
        // The task's UUID string is used as its key, so each post adds a new entry and never
        // replaces an existing one.
        network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
        // Tells the network about the new task right after it is stored.
        network.onTaskValueChanged(task, level);
        return true;
    }

    // True while the bound network has a pending order sourced at this terminal's position.
    public static boolean busy(RemoteTerminalBlockEntity terminal) {
        MatterNetwork network = terminal == null ? null : terminal.boundNetwork();
        if (network == null) {
            return false;
        }
        var pending = network.getTaskManager().getPendingTasks();
        if (pending == null || pending.isEmpty()) {
            return false;
        }
        BlockPos pos = terminal.getBlockPos();
        for (IReplicationTask task : pending.values()) {
            // An order belongs to a terminal when its source equals the terminal's position, which
            // is the source post sets.
            if (task != null && pos.equals(task.getSource())) {
                return true;
            }
        }
        return false;
    }

    // A queue lock stays while any terminal bound to the same indexer has a pending order, or while the
    // grace window since the last hold() has not elapsed; otherwise it is released.
    private static QueueLock liveLock(RemoteTerminalBlockEntity terminal) {
        if (terminal == null) {
            return null;
        }
        String key = lockKey(terminal);
        QueueLock lock = QUEUE_LOCKS.get(key);
        if (lock == null) {
            return null;
        }
        if (pendingOnIndexer(terminal)) {
            return lock;
        }
        // With a 200-tick grace, a lock stamped at game time 1000 is kept through 1200 and dropped
        // at 1201 if no order is pending.
        if (now(terminal) - lock.lastTick <= QUEUE_GRACE_TICKS) {
            return lock;
        }
        QUEUE_LOCKS.remove(key);
        return null;
    }

    // True when any terminal bound to this same indexer (including this one) currently has a pending
    // order; an unbound terminal only checks itself.
    private static boolean pendingOnIndexer(RemoteTerminalBlockEntity terminal) {
        GlobalPos bind = terminal.bind();
        // Iterates a copy because busy runs against the weak set while it is scanned.
        for (RemoteTerminalBlockEntity live : Set.copyOf(LIVE)) {
            if (live == null || live.isRemoved()) {
                continue;
            }
            if (bind != null && bind.equals(live.bind()) && busy(live)) {
                return true;
            }
            if (bind == null && live == terminal && busy(live)) {
                return true;
            }
        }
        return false;
    }

    private static String lockKey(RemoteTerminalBlockEntity terminal) {
        GlobalPos bind = terminal.bind();
        if (bind != null) {
            // All terminals bound to one indexer share this key and therefore one lock. The '@'
            // and '#' separators keep bound and unbound keys from colliding.
            return bind.dimension().location() + "@" + bind.pos().asLong();
        }
        if (terminal.getLevel() != null) {
            return terminal.getLevel().dimension().location() + "#" + terminal.getBlockPos().asLong();
        }
        // Last resort for a terminal with no level; the key holds only for this object's identity.
        return "rt#" + System.identityHashCode(terminal);
    }

    private static long now(RemoteTerminalBlockEntity terminal) {
        // Returns 0 without a level, so grace timing for such a terminal starts from zero.
        return terminal.getLevel() == null ? 0 : terminal.getLevel().getGameTime();
    }

    // ------------------------------------------------------------------ lookups

    // Owner of the terminal's currently-bound indexer, or null when unbound/absent.
    public static UUID owner(RemoteTerminalBlockEntity terminal) {
        IdentificationIndexerBlockEntity indexer = indexer(terminal);
        return indexer == null ? null : indexer.getOwner();
    }

    // The terminal's currently-bound indexer BlockEntity, or null.
    public static IdentificationIndexerBlockEntity indexer(RemoteTerminalBlockEntity terminal) {
        if (terminal == null || !(terminal.getLevel() instanceof ServerLevel level)) {
            return null;
        }
        return RemoteIndexerMenu.peek(level.getServer(), terminal.bind());
    }

    public static PlayerPatternLibraryData library(RemoteTerminalBlockEntity terminal) {
        UUID owner = owner(terminal);
        // Returns null when the indexer has no owner or the terminal is not on the server.
        if (owner == null || !(terminal.getLevel() instanceof ServerLevel level)) {
            return null;
        }
        return PlayerPatternLibraryData.get(level.getServer(), owner);
    }

    private record QueueLock(Face face, long lastTick) {
    }
}

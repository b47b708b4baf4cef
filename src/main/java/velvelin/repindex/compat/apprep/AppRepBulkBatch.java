/*
 * Gathers consecutive pattern pushes for one item at an apprep connector into a single replication
 * task for a bulk replicator, instead of one task per push. pushPattern adds each push's matter to
 * a Pending batch keyed by dimension and connector position. It grows the batch toward the AE2
 * job's remaining amount by drawing extra matter from ME storage, and flushes it into the matter
 * network's pending tasks when full, when the item changes, or after onTick finds it idle. Copies
 * made beyond the pushes received become Credits, and later pushes for that item are answered by
 * refunding their matter. Both maps are cleared when the server stops.
 */
package velvelin.repindex.compat.apprep;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

import velvelin.repindex.block.BulkReplicatorBlockEntity;
import velvelin.repindex.compat.ae2.Ae2BulkCraftOps;

@EventBusSubscriber(modid = "repindex")
public final class AppRepBulkBatch {
    /**
     * Largest copy count of one task; also the number of accepted pushes at which busy reports the
     * connector as full.
     */
    private static final int MAX = 64;
    /**
     * Server ticks without a new push after which onTick flushes a batch; every push resets idle
     * to 0.
     */
    private static final int FLUSH_IDLE = 4;

    /**
     * At most one open batch per connector; the key includes the dimension, so equal positions in
     * different levels stay apart.
     */
    private static final Map<GlobalPos, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Copies already included in a flushed task but not yet pushed by AE2, counted per connector.
     */
    private static final Map<GlobalPos, Credit> CREDITS = new ConcurrentHashMap<>();

    private AppRepBulkBatch() {}

    /**
     * Both mods must be present because the reflective lookups below name classes from each.
     */
    public static boolean loaded() {
        return ModList.get().isLoaded("apprep") && ModList.get().isLoaded("ae2");
    }

    // Batch into a single bulk task: returns Boolean if handled (no replicator
    // → null). A new item mid-collection flushes the old task and starts a
    // fresh one.
    public static Boolean pushPattern(Object provider, IPatternDetails pattern,
                                      KeyCounter[] inputs) {
        // Null tells the caller this push was not taken: a mod is missing, there is no connector
        // context, or the network has no bulk replicator.
        Context context = loaded() && provider != null && pattern != null ? context(provider) : null;
        if (context == null || !hasBulk(context.network)) return null;

        AEItemKey item = output(pattern);
        // Patterns whose first output is not an item key are not taken.
        if (item == null) return null;

        GlobalPos key = GlobalPos.of(context.level.dimension(), context.source);
        Credit credit = CREDITS.get(key);
        // A credit means this push's copy is already part of a flushed task. The push's matter
        // goes back to ME storage and one credit is spent instead of queuing another copy.
        if (credit != null && credit.item.equals(item) && credit.remaining > 0) {
            refundMatter(context, inputs);
            credit.remaining--;
            if (credit.remaining <= 0) CREDITS.remove(key);
            return true;
        }

        Pending pending = PENDING.get(key);
        if (pending != null && !pending.item.equals(item)) {
            flush(key, pending, context);
            pending = null;
        }
        if (pending == null) {
            pending = new Pending(context.level, context.network, context.source, item);
            PENDING.put(key, pending);
        }

        // accepted counts copies whose matter arrived with a push, as opposed to matter drawn
        // later by extractExtra.
        addMatter(pending.matter, inputs);
        pending.accepted++;
        pending.idle = 0;

        // Sets count, the number of copies the task will make, to at least accepted.
        growToRequest(context, pending);

        // Flush at MAX copies, or once extra copies were bought and count covers what the job
        // still wants. Example: after 1 push with the job wanting 10, extra matter for 9 copies is
        // extracted, count 10 reaches 10, and the task flushes now with 9 credits left for the
        // pushes still to come.
        if (pending.count >= MAX || (pending.count > pending.accepted
                && pending.count >= requested(context, item))) flush(key, pending, context);
        return true;
    }

    // Don't hand over work while the bulk replicator is about to flush a task.
    public static boolean busy(Object provider) {
        Context context = context(provider);
        if (context == null || !hasBulk(context.network)) return false;

        GlobalPos key = GlobalPos.of(context.level.dimension(), context.source);
        Pending pending = PENDING.get(key);
        // Busy only once 64 pushes sit in the open batch; a batch grown by extraction with fewer
        // pushes does not count as busy.
        return pending != null && pending.accepted >= MAX;
    }

    @Nullable
    public static Boolean busyOverride(Object provider) {
        Context context = context(provider);
        // Null when this class does not handle the connector; otherwise the batch-based answer
        // from busy.
        if (context == null || !hasBulk(context.network)) return null;

        return busy(provider);
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        if (!loaded() || PENDING.isEmpty()) return;

        Iterator<Map.Entry<GlobalPos, Pending>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<GlobalPos, Pending> entry = iterator.next();
            Pending pending = entry.getValue();
            // idle counts ticks since the last push for this batch.
            pending.idle++;
            if (pending.accepted <= 0 || pending.idle < FLUSH_IDLE) continue;

            // The batch's stored level, network and position stand in for a provider object. If no
            // grid is found, growth adds nothing but the batch still flushes.
            Context context = contextFromPending(pending);
            if (context != null) growToRequest(context, pending);

            // flush removes this entry; ConcurrentHashMap iterators tolerate removal while
            // iterating.
            flush(entry.getKey(), pending, context);
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        PENDING.clear();
        CREDITS.clear();
    }

    // Grow a batch up to the shared job's requested amount (capped at 64).
    // All-or-nothing.
    private static void growToRequest(Context context, Pending pending) {
        // Grows the batch all-or-nothing toward the job's remaining amount, capped at MAX.
        if (context == null || pending.accepted < 1) return;

        // Example: accepted 3 and requested 40 give want 40 and extra 37; if storage cannot cover
        // all 37 copies, count falls back to 3.
        int want = (int) Math.min(MAX, Math.max(pending.accepted, requested(context, pending.item)));
        if (want <= pending.accepted) { pending.count = pending.accepted; return; }

        int extra = want - pending.accepted;
        if (extractExtra(context, pending, extra)) pending.count = want;
        else pending.count = pending.accepted;
    }

    private static long requested(Context context, AEItemKey item) {
        if (context == null || context.grid == null || item == null) return 0L;

        ICraftingService crafting = context.grid.getCraftingService();
        return crafting == null ? 0L : Ae2BulkCraftOps.jobRemaining(crafting, item);
    }

    // Extract per-copy matter × extraCopies; apply only if all of it succeeds.
    private static boolean extractExtra(Context context, Pending pending, int extraCopies) {
        MEStorage storage = storage(context);
        if (storage == null || extraCopies < 1 || pending.accepted < 1) return false;

        Object2LongOpenHashMap<IMatterType> extra = new Object2LongOpenHashMap<>();
        for (Object2LongMap.Entry<IMatterType> entry : pending.matter.object2LongEntrySet()) {
            // Per-copy matter is the batch total divided by accepted pushes using integer
            // division, so 7 units over 2 pushes gives 3 per copy.
            long per = entry.getLongValue() / pending.accepted;
            if (per > 0) extra.put(entry.getKey(), per * extraCopies);
        }
        if (extra.isEmpty()) return false;

        // The first pass only simulates. If any matter type is short or has no ME key, nothing is
        // extracted, so storage is not drained for a growth that cannot complete.
        for (Object2LongMap.Entry<IMatterType> entry : extra.object2LongEntrySet()) {
            AEKey key = matterKey(entry.getKey());
            if (key == null || storage.extract(key, entry.getLongValue(),
                    Actionable.SIMULATE, IActionSource.empty()) < entry.getLongValue()) return false;
        }

        // The second pass extracts for real and adds the matter to the batch, so the flushed task
        // carries matter for every copy.
        for (Object2LongMap.Entry<IMatterType> entry : extra.object2LongEntrySet()) {
            AEKey key = matterKey(entry.getKey());
            storage.extract(key, entry.getLongValue(), Actionable.MODULATE, IActionSource.empty());
            pending.matter.addTo(entry.getKey(), entry.getLongValue());
        }
        return true;
    }

    /**
     * Returns a credited push's inputs to ME storage; only inputs that map to a matter type are
     * inserted.
     */
    private static void refundMatter(Context context, KeyCounter[] inputs) {
        MEStorage storage = storage(context);
        if (storage == null || inputs == null) return;

        for (KeyCounter input : inputs) {
            if (input == null) continue;

            input.forEach(entry -> {
                IMatterType type = matterType(entry.getKey());
                AEKey key = type == null ? null : matterKey(type);
                if (key != null) {
                    storage.insert(key, entry.getLongValue(), Actionable.MODULATE, IActionSource.empty());
                }
            });
        }
    }

    private static MEStorage storage(Context context) {
        return context == null || context.grid == null ? null : context.grid.getStorageService().getInventory();
    }

    private static void flush(GlobalPos key, Pending pending, Context context) {
        // The entry is removed before any check, so a batch that cannot produce a task is still
        // dropped.
        PENDING.remove(key);
        if (pending == null || pending.accepted < 1 || pending.level == null || pending.network == null) return;

        // The task covers the grown count; copies beyond what was pushed become credits.
        int amount = Math.max(pending.accepted, pending.count);

        ItemStack stack = pending.item.toStack();
        var task = new ReplicationTask(stack, amount, IReplicationTask.Mode.SINGLE, pending.source, false);
        // Gives the task the collected matter through apprep's setter, looked up by name; if that
        // fails, the task is queued without it.
        setInternalMatter(task, pending.matter);

        // The task is stored under its UUID string, and the network is then notified of the new
        // task value.
        pending.network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
        pending.network.onTaskValueChanged(task, pending.level);

        // Example: count 10 after 1 push leaves 9 credits; put replaces any earlier credit at this
        // connector.
        int leftover = amount - pending.accepted;
        if (leftover > 0) CREDITS.put(key, new Credit(pending.item, leftover));
    }

    private static void setInternalMatter(ReplicationTask task, Object2LongOpenHashMap<IMatterType> matter) {
        try {
            Class<?> type = Class.forName("dev.lapis256.apprep.api.replication.task.MEReplicationTask");
            Method set = type.getMethod("apprep$setInternalMatterStacks", Object2LongMap.class);
            set.invoke(task, matter);
        } catch (Throwable ignored) {}
    }

    private static void addMatter(Object2LongOpenHashMap<IMatterType> matter, KeyCounter[] inputs) {
        if (inputs == null) return;

        for (KeyCounter input : inputs) {
            if (input == null) continue;

            input.forEach(entry -> {
                IMatterType type = matterType(entry.getKey());
                if (type != null) matter.addTo(type, entry.getLongValue());
            });
        }
    }

    @Nullable
    private static IMatterType matterType(@Nullable Object key) {
        if (key == null || !key.getClass().getName().endsWith(".MatterKey")) return null;

        try {
            Object type = key.getClass().getMethod("getType").invoke(key);
            return type instanceof IMatterType matter ? matter : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    @Nullable
    private static AEKey matterKey(@Nullable IMatterType type) {
        if (type == null) return null;

        try {
            Class<?> keyType = Class.forName("dev.lapis256.apprep.api.ae2.stack.MatterKey");
            Object key = keyType.getMethod("of", IMatterType.class).invoke(null, type);
            return key instanceof AEKey ae ? ae : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    @Nullable
    private static AEItemKey output(IPatternDetails pattern) {
        var outputs = pattern.getOutputs();
        if (outputs == null || outputs.isEmpty()) return null;

        var first = outputs.get(0);
        return first != null && first.what() instanceof AEItemKey item ? item : null;
    }

    /**
     * Same loaded-position and block entity test as Ae2BulkCraftOps.hasBulk.
     */
    private static boolean hasBulk(@Nullable MatterNetwork network) {
        if (network == null) return false;

        for (NetworkElement element : network.getReplicators()) {
            if (element.getLevel() != null && element.getLevel().isLoaded(element.getPos())
                    && element.getLevel().getBlockEntity(element.getPos()) instanceof BulkReplicatorBlockEntity) return true;
        }
        return false;
    }

    @Nullable
    private static Context contextFromPending(Pending pending) {
        if (pending == null || pending.level == null) return null;

        BlockEntity entity = pending.level.getBlockEntity(pending.source);
        if (entity == null) return null;

        try {
            Method getLogic = entity.getClass().getMethod("getLogic");
            Object logic = getLogic.invoke(entity);
            return new Context(pending.level, pending.network, pending.source, gridOf(logic));
        } catch (ReflectiveOperationException ignored) {
            return new Context(pending.level, pending.network, pending.source, null);
        }
    }

    @Nullable
    private static Context context(Object provider) {
        try {
            Field outer = provider.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);

            Object logic = outer.get(provider);
            if (logic == null) return null;
            Method getHost = logic.getClass().getMethod("getHost");
            Object host = getHost.invoke(logic);
            if (host == null) return null;
            Method getNetwork = host.getClass().getMethod("getMatterNetwork");
            Object network = getNetwork.invoke(host);
            Method getBlockEntity = host.getClass().getMethod("getBlockEntity");
            Object entity = getBlockEntity.invoke(host);

            if (!(network instanceof MatterNetwork matter) || !(entity instanceof BlockEntity blockEntity)) return null;
            if (!(blockEntity.getLevel() instanceof ServerLevel level)) return null;

            return new Context(level, matter, blockEntity.getBlockPos(), gridOf(logic));
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    @Nullable
    private static IGrid gridOf(@Nullable Object logic) {
        if (logic == null) return null;

        try {
            Method getMainNode = logic.getClass().getMethod("getMainNode");
            Object node = getMainNode.invoke(logic);
            if (node == null) return null;
            Method getGrid = node.getClass().getMethod("getGrid");
            Object grid = getGrid.invoke(node);
            return grid instanceof IGrid ae ? ae : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Connector level, matter network and position, plus the AE2 grid, which may be null.
     */
    private record Context(ServerLevel level, MatterNetwork network, BlockPos source, @Nullable IGrid grid) {}

    private static final class Credit {
        private final AEItemKey item;
        /**
         * Pushes still to be answered by refund rather than by a new copy; the entry is removed at
         * zero.
         */
        private int remaining;

        private Credit(AEItemKey item, int remaining) {
            this.item = item;
            this.remaining = remaining;
        }
    }

    private static final class Pending {
        private final ServerLevel level;
        private final MatterNetwork network;
        private final BlockPos source;
        private final AEItemKey item;
        private final Object2LongOpenHashMap<IMatterType> matter = new Object2LongOpenHashMap<>();
        /**
         * Pushes whose matter is in the batch.
         */
        private int accepted;
        /**
         * Copies the task will make; equals accepted unless extra matter was extracted.
         */
        private int count;
        private int idle;

        private Pending(ServerLevel level, MatterNetwork network, BlockPos source, AEItemKey item) {
            this.level = level;
            this.network = network;
            this.source = source;
            this.item = item;
        }
    }
}

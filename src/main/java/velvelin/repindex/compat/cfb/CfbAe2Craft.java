/*
 * Queues AE2 autocrafting requests for a remote terminal's linked grid and drives them from the
 * server tick to completion, alongside helpers that pick, count, extract and insert items in that
 * grid. enqueue records a Job under the terminal's dimension and position in PENDING. tick walks
 * PENDING every server tick, and advance moves each terminal's jobs through crafting calculation,
 * submission and stock watching until the wanted amount has arrived. Pattern matching prefers
 * patterns with at least one real ingredient. It falls back to any pattern only when the terminal
 * has no bind and the item is not in its SKIP_OFFICIAL cooldown, which a stalled job sets.
 */
package velvelin.repindex.compat.cfb;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.me.helpers.MachineSource;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.Ae2FallbackBridge;

/** Крафт через автокрафт AE2 связанной сети. */
final class CfbAe2Craft {
    /**
     * Ticks a terminal's pending entry lives before tick drops it, unless the network is still
     * requesting one of its jobs.
     */
    private static final int TIMEOUT_TICKS = 6000;
    /**
     * Consecutive advance passes without a stock rise after which an official job that the network
     * is already requesting is dropped as stalled.
     */
    private static final int STALL_TICKS = 600;
    /**
     * Length of the bridge-pattern cooldown written by rememberStall, and also the grace period
     * tick grants when the timeout runs out while a job is still requested.
     */
    private static final int SKIP_OFFICIAL_TICKS = 200;
    /**
     * Per-terminal pending work keyed by dimension and block position, so each terminal has at
     * most one Pending entry.
     */
    private static final Map<GlobalPos, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Per-terminal map from item to the game time until which bridge-only patterns are ignored for
     * that item.
     */
    private static final Map<GlobalPos, Map<Item, Long>> SKIP_OFFICIAL = new HashMap<>();

    private CfbAe2Craft() {}

    /** Есть ли у предмета паттерн обработки (Processing). */
    static boolean processing(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        // Only the pattern class's simple name is checked, so any pattern type whose class name
        // contains Processing counts; a null or empty stack, or no linked crafting service, gives
        // false.
        ICraftingService cs = crafting(terminal);
        AEItemKey key = stack == null || stack.isEmpty() ? null : AEItemKey.of(stack);
        if (cs == null || key == null) return false;
        for (IPatternDetails d : cs.getCraftingFor(key)) {
            if (d != null && d.getClass().getSimpleName().contains("Processing")) return true;
        }
        return false;
    }

    /**
     * True when pick finds a craftable stack for the ingredient, under the same bind and cooldown
     * rules.
     */
    static boolean nativePattern(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        return !pick(terminal, ing).isEmpty();
    }

    static ItemStack pick(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        ICraftingService cs = crafting(terminal);
        if (cs == null || ing == null || ing.isEmpty()) return ItemStack.EMPTY;
        // Bridge-only patterns are considered only while the terminal has no bind; candidates are
        // tried in CfbKitchenTake.ranked order and the first whose craftable key, possibly a fuzzy
        // variant, the ingredient still accepts wins, returned as a single item.
        boolean allowBridge = terminal.bind() == null;
        for (ItemStack s : CfbKitchenTake.ranked(ing)) {
            AEItemKey key = nativeKey(cs, AEItemKey.of(s), allowBridge && !skipOfficial(terminal, s.getItem()));
            if (key != null && CfbKitchenTake.accepts(ing, key.toStack())) return key.toStack(1);
        }
        // An ingredient that lists no items gives nothing to rank, so every craftable item key on
        // the grid is tested against it instead.
        if (ing.getItems().length == 0) {
            for (AEKey k : cs.getCraftables(key -> key instanceof AEItemKey)) {
                if (k instanceof AEItemKey key && CfbKitchenTake.accepts(ing, key.toStack()) &&
                        nativeKey(cs, key, allowBridge && !skipOfficial(terminal, key.getItem())) != null) return key.toStack(1);
            }
        }
        return ItemStack.EMPTY;
    }

    /** Подбор по фактическим предметам, которые уже физически лежат в сети. */
    static ItemStack pickStored(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        if (storage == null || ing == null || ing.isEmpty()) return ItemStack.EMPTY;
        for (ItemStack s : CfbKitchenTake.ranked(ing)) {
            AEItemKey key = AEItemKey.of(s);
            // Ghost stock is skipped, and stored also counts other variants of the same item, so
            // only candidates with real stock are returned.
            if (key == null || ghostStock(key) || stored(storage, key) <= 0L) continue;
            if (CfbKitchenTake.accepts(ing, key.toStack())) return key.toStack(1);
        }
        // Listed ingredients stop here; only an ingredient with no items falls through to a scan
        // of every stored item key with a positive amount.
        if (ing.getItems().length != 0) return ItemStack.EMPTY;
        for (Object2LongMap.Entry<AEKey> e : storage.getAvailableStacks()) {
            if (e.getKey() instanceof AEItemKey key && e.getLongValue() > 0L && !ghostStock(key)
                    && CfbKitchenTake.accepts(ing, key.toStack())) return key.toStack(1);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns how many items still have to be crafted, or 0 when there is no craftable key, no
     * position, no positive count or nothing missing; for example count 8 with 3 stored gives 5.
     */
    static int enqueue(ServerPlayer player, RemoteTerminalBlockEntity terminal, ItemStack stack, int count) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        ICraftingService cs = grid == null ? null : grid.getCraftingService();
        // Bridge patterns are allowed only with no bind, a non-null stack and no active cooldown
        // for its item.
        boolean allowBridge = terminal.bind() == null && stack != null && !skipOfficial(terminal, stack.getItem());
        AEItemKey key = cs == null ? null : nativeKey(cs, AEItemKey.of(stack), allowBridge);
        GlobalPos pos = where(terminal);
        if (key == null || pos == null || count <= 0) return 0;
        var storage = grid.getStorageService().getInventory();
        long have = stored(storage, key);
        // Stock above count is capped, so need never goes negative.
        long need = Math.max(0L, count - Math.min(have, count));
        if (need <= 0L) return 0;

        Pending pending = PENDING.get(pos);
        if (pending != null) {
            // A job for the same key or any variant of the same item is not duplicated; the caller
            // still gets the current need and the player becomes the watcher.
            for (Job job : pending.jobs) if (job.key.equals(key) || job.key.getItem() == key.getItem()) {
                watch(player, pos);
                return (int)need;
            }
        }
        // When the network already requests this key, the job is recorded with official false, so
        // advance marks it submitted on its first pass and waits for stock without ever dropping
        // it as stalled.
        if (cs.isRequesting(key)) {
            pending = PENDING.computeIfAbsent(pos, x -> new Pending(player == null ? null : player.getUUID()));
            if (player != null) pending.player = player.getUUID();
            pending.jobs.add(new Job(key, need, have, false));
            pending.timeout = TIMEOUT_TICKS;
            watch(player, pos);
            return (int)need;
        }

        pending = PENDING.computeIfAbsent(pos, x -> new Pending(player == null ? null : player.getUUID()));
        if (player != null) pending.player = player.getUUID();
        // Otherwise the job is official when the key has no pattern with a real ingredient, i.e.
        // only a bridge pattern matched; each new job resets the whole terminal's timeout.
        pending.jobs.add(new Job(key, need, have, !hasNative(cs, key, false)));
        pending.timeout = TIMEOUT_TICKS;
        watch(player, pos);
        return (int)need;
    }

    /**
     * True when any terminal's entry is watched by this player and still holds jobs.
     */
    static boolean busy(UUID player) {
        if (player == null) return false;
        for (var p : PENDING.values())
            if (player.equals(p.player) && !p.jobs.isEmpty()) return true;
        return false;
    }

    static int queued(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        GlobalPos pos = where(terminal);
        Pending p = pos == null ? null : PENDING.get(pos);
        if (p == null || stack == null || stack.isEmpty()) return 0;
        int total = 0;
        // Sums every job for the same item, any variant, each amount clamped to int range first.
        for (Job j : p.jobs) if (j.key.getItem() == stack.getItem()) total += (int)Math.min(j.amount, Integer.MAX_VALUE);
        return total;
    }

    /** Есть ли у терминала незавершённые заявки. */
    static boolean pending(RemoteTerminalBlockEntity terminal) {
        GlobalPos pos = where(terminal);
        if (pos == null) return false;
        Pending p = PENDING.get(pos);
        return p != null && !p.jobs.isEmpty();
    }

    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<GlobalPos, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            RemoteTerminalBlockEntity t = terminal(server, e.getKey());
            Pending p = e.getValue();
            // The timeout is decremented even for unloaded terminals; when it reaches zero while
            // the network still requests any job, it is reset to SKIP_OFFICIAL_TICKS, so the entry
            // lives another 200 ticks.
            if (--p.timeout <= 0 && t != null && stillRequesting(t, p)) p.timeout = SKIP_OFFICIAL_TICKS;
            // Entries are dropped when the terminal is unloaded or gone, when the timeout ran out,
            // or when no jobs remain.
            if (t == null || p.timeout <= 0 || p.jobs.isEmpty()) { it.remove(); continue; }
            // advance returns true only when every job has been filled.
            if (advance(t, p)) {
                // Все заявки выполнены — обновляем кухню по запасу сети.
                CfbKitchenRefresh.afterNetworkStock(t);
                it.remove();
            }
        }
    }

    /**
     * Forgets all pending jobs and cooldowns for every terminal.
     */
    static void clear() {
        PENDING.clear();
        SKIP_OFFICIAL.clear();
    }

    /**
     * True when a local job exists for the item or the linked network already requests that exact
     * key.
     */
    static boolean requesting(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        if (queued(terminal, stack) > 0) return true;
        ICraftingService cs = crafting(terminal);
        AEItemKey key = stack == null || stack.isEmpty() ? null : AEItemKey.of(stack);
        return cs != null && key != null && cs.isRequesting(key);
    }

    /**
     * Amount of the wanted item in the linked grid as counted by stored; 0 with no grid or an
     * empty stack.
     */
    static long stocked(RemoteTerminalBlockEntity terminal, ItemStack wanted) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        AEItemKey key = wanted == null || wanted.isEmpty() ? null : AEItemKey.of(wanted);
        return stored(storage, key);
    }

    /** Самовывоз: берёт из сети от имени владельца терминала. */
    static ItemStack extract(RemoteTerminalBlockEntity terminal, ItemStack wanted, int count) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        AEItemKey key = wanted == null || wanted.isEmpty() ? null : AEItemKey.of(wanted);
        if (storage == null || key == null || count <= 0) return ItemStack.EMPTY;
        // Actions are attributed to the terminal's owner, combined with the linked access point
        // when present.
        IActionSource source = actionSource(terminal, actor(terminal));
        long got = storage.extract(key, count, Actionable.MODULATE, source);
        // When the exact key yields nothing, the first stored variant of the same item that gives
        // any amount is returned instead, requested with the same count.
        if (got <= 0L) for (Object2LongMap.Entry<AEKey> e : storage.getAvailableStacks()) {
            if (e.getKey() instanceof AEItemKey k && k.getItem() == key.getItem()) {
                got = storage.extract(k, count, Actionable.MODULATE, source);
                if (got > 0L) return k.toStack((int)Math.min(Integer.MAX_VALUE, got));
            }
        }
        // Amounts past int range are clamped before building the stack.
        return got > 0L ? key.toStack((int)Math.min(Integer.MAX_VALUE, got)) : ItemStack.EMPTY;
    }

    /** Кладёт стопку в сеть; возвращает, что не влезло. */
    static ItemStack insert(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        AEItemKey key = stack == null || stack.isEmpty() ? null : AEItemKey.of(stack);
        // With no storage or an empty stack the input is handed back unchanged, or EMPTY for null.
        if (storage == null || key == null) return stack == null ? ItemStack.EMPTY : stack;
        long in = storage.insert(key, stack.getCount(), Actionable.MODULATE,
                actionSource(terminal, actor(terminal)));
        // On a partial insert a shrunk copy is returned, leaving the caller's stack intact; e.g.
        // 64 offered and 40 accepted gives a 24 remainder.
        if (in >= stack.getCount()) return ItemStack.EMPTY;
        ItemStack rest = stack.copy();
        rest.shrink((int)in);
        return rest;
    }

    /** Отпечаток содержимого сети. */
    static long stockSig(RemoteTerminalBlockEntity terminal) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        if (storage == null) return 0L;
        // Folds each key hash and amount into a base-31 rolling hash, so the value depends on the
        // storage's iteration order; no storage and an empty storage both give 0.
        long sig = 0L;
        for (var e : storage.getAvailableStacks()) {
            sig = sig * 31L + e.getKey().hashCode();
            sig = sig * 31L + e.getLongValue();
        }
        return sig;
    }

    /**
     * Walks one terminal's jobs in list order and returns true once none remain; filled and
     * stalled jobs are removed and the loop continues, but the first job still waiting,
     * calculating or submitting ends the pass with false, so later jobs are neither checked nor
     * started until it finishes.
     */
    private static boolean advance(RemoteTerminalBlockEntity terminal, Pending pending) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        ICraftingService cs = grid == null ? null : grid.getCraftingService();
        MEStorage storage = grid == null ? null : grid.getStorageService().getInventory();
        if (cs == null || storage == null) return false;
        // Calculation and submission run as the watching player, falling back to the owner inside
        // actionSource.
        IActionSource source = actionSource(terminal, pending.player);
        boolean stocked = false;
        for (Iterator<Job> it = pending.jobs.iterator(); it.hasNext();) {
            Job job = it.next();
            long have = stored(storage, job.key);
            // stored also counts other variants of the same item, so any variant can complete the
            // job. The job is filled once stock has grown by its amount over the lowest stock seen
            // since it was queued, as stock taken out meanwhile (a kitchen pull) lowers that mark.
            job.base = Math.min(job.base, have);
            // Example: queued with base 3 and amount 5, a pull drops stock to 1 so base becomes 1,
            // and the job completes once stock reaches 6.
            if (have - job.base >= job.amount) { it.remove(); stocked = true; continue; }
            // Once the network requests the key, the job stays submitted for good and only waits
            // for stock; only official jobs can be dropped as stalled, which also starts the
            // bridge cooldown for their item.
            if (job.submitted || cs.isRequesting(job.key)) {
                job.submitted = true;
                if (job.official && stalled(job, have)) {
                    it.remove();
                    rememberStall(terminal, job.key.getItem());
                    continue;
                }
                return false;
            }
            // The first pass starts an asynchronous calculation that reports missing items instead
            // of failing; its result is read on a later tick.
            if (job.future == null) {
                job.future = cs.beginCraftingCalculation(terminal.getLevel(), simulationRequester(terminal, source), job.key,
                        job.amount, CalculationStrategy.REPORT_MISSING_ITEMS);
                return false;
            }
            if (!job.future.isDone()) return false;
            try {
                ICraftingPlan plan = job.future.get();
                // A null plan or one needing missing items is discarded, and a fresh calculation
                // starts on the next pass.
                if (plan == null || !plan.missingItems().isEmpty()) {
                    job.future = null;
                    return false;
                }
                var submit = cs.submitJob(plan, null, null, false, source);
                if (submit != null && submit.successful()) {
                    job.submitted = true;
                    job.future = null;
                    return false;
                }
                // On a retryable error the finished future is kept, so the next pass resubmits the
                // same plan; any other failure or an exception clears it to recalculate.
                if (retryable(submit)) return false;
                job.future = null;
                return false;
            } catch (Exception ex) {
                job.future = null;
                return false;
            }
        }
        // Часть заказов уже в сети — обновляем кухню.
        if (stocked) CfbKitchenRefresh.afterNetworkStock(terminal);
        return pending.jobs.isEmpty();
    }

    /**
     * Prefers a key with a pattern that has a real ingredient; bridge-only patterns are tried only
     * when allowed and no native match exists.
     */
    private static AEItemKey nativeKey(ICraftingService cs, AEItemKey wanted, boolean allowBridge) {
        if (cs == null || wanted == null) return null;
        AEItemKey direct = matchNative(cs, wanted, false);
        if (direct != null) return direct;
        return allowBridge ? matchNative(cs, wanted, true) : null;
    }

    /**
     * Checks the exact key first, then the fuzzy variant the crafting service offers that passes
     * the same pattern test.
     */
    private static AEItemKey matchNative(ICraftingService cs, AEItemKey wanted, boolean bridge) {
        if (hasNative(cs, wanted, bridge)) return wanted;
        AEKey fuzzy = cs.getFuzzyCraftable(wanted, k -> k instanceof AEItemKey key && hasNative(cs, key, bridge));
        return fuzzy instanceof AEItemKey key && hasNative(cs, key, bridge) ? key : null;
    }

    /**
     * With bridge true any pattern for the key counts, otherwise only one that passes
     * nativePattern.
     */
    private static boolean hasNative(ICraftingService cs, AEItemKey wanted, boolean bridge) {
        for (IPatternDetails d : cs.getCraftingFor(wanted))
            if (bridge || nativePattern(d)) return true;
        return false;
    }

    /**
     * A pattern is native when at least one possible input of any input slot is a real ingredient;
     * a pattern with no inputs is not.
     */
    private static boolean nativePattern(IPatternDetails d) {
        if (d == null || d.getInputs() == null || d.getInputs().length == 0) return false;
        for (IPatternDetails.IInput in : d.getInputs()) {
            if (in == null) continue;
            for (GenericStack stack : in.getPossibleInputs())
                if (stack != null && realIngredient(stack.what())) return true;
        }
        return false;
    }

    private static boolean realIngredient(AEKey key) {
        // Non-item keys count whenever non-null; item keys are rejected for structure void, a null
        // id, the listed namespaces, and paths containing matter in a namespace containing rep.
        if (!(key instanceof AEItemKey item)) return key != null;
        if (item.getItem() == Items.STRUCTURE_VOID) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item.getItem());
        if (id == null) return false;
        String ns = id.getNamespace();
        if ("repae2bridge".equals(ns) || "rep_ae2_bridge".equals(ns) || "apprep".equals(ns)
                || "replication_rs2_bridge".equals(ns)) return false;
        return !id.getPath().contains("matter") || !ns.contains("rep");
    }

    private static boolean ghostStock(AEItemKey key) {
        // Null keys and anything realIngredient rejects are stock that pickStored must not offer.
        return key == null || !realIngredient(key);
    }

    /**
     * Called once per advance pass while the job waits; a rise above the highest stock seen resets
     * the quiet count, and the job stalls after STALL_TICKS passes without one.
     */
    private static boolean stalled(Job job, long have) {
        if (!job.official) return false;
        if (have > job.lastHave) { job.lastHave = have; job.quiet = 0; return false; }
        return ++job.quiet >= STALL_TICKS;
    }

    /**
     * Blocks bridge patterns for this item at this terminal until the current game time plus
     * SKIP_OFFICIAL_TICKS.
     */
    private static void rememberStall(RemoteTerminalBlockEntity terminal, Item item) {
        GlobalPos pos = where(terminal);
        if (pos == null || item == null || terminal.getLevel() == null) return;
        SKIP_OFFICIAL.computeIfAbsent(pos, x -> new HashMap<>())
                .put(item, terminal.getLevel().getGameTime() + SKIP_OFFICIAL_TICKS);
    }

    /**
     * True while the game time is before the stored deadline; expired entries stay in the map but
     * no longer match.
     */
    private static boolean skipOfficial(RemoteTerminalBlockEntity terminal, Item item) {
        GlobalPos pos = where(terminal);
        Map<Item, Long> m = pos == null ? null : SKIP_OFFICIAL.get(pos);
        if (m == null || item == null || terminal.getLevel() == null) return false;
        Long until = m.get(item);
        return until != null && terminal.getLevel().getGameTime() < until;
    }

    /**
     * True when the linked network is requesting any of the terminal's job keys.
     */
    private static boolean stillRequesting(RemoteTerminalBlockEntity terminal, Pending pending) {
        ICraftingService cs = crafting(terminal);
        if (cs == null || pending == null) return false;
        for (Job job : pending.jobs) if (cs.isRequesting(job.key)) return true;
        return false;
    }

    private static ICraftingService crafting(RemoteTerminalBlockEntity terminal) {
        IGrid grid = Ae2FallbackBridge.linkedGrid(terminal);
        return grid == null ? null : grid.getCraftingService();
    }

    /** Источник действия: игрок и/или точка доступа терминала. */
    static IActionSource actionSource(RemoteTerminalBlockEntity terminal, UUID playerId) {
        IWirelessAccessPoint wap = Ae2FallbackBridge.linkedWap(terminal);
        ServerPlayer player = player(terminal, playerId == null ? actor(terminal) : playerId);
        if (player != null && wap != null) return IActionSource.ofPlayer(player, wap);
        if (player != null) return IActionSource.ofPlayer(player);
        return wap != null ? new MachineSource(wap) : IActionSource.empty();
    }

    /** Актор по умолчанию — владелец терминала. */
    static UUID actor(RemoteTerminalBlockEntity terminal) {
        // An empty or malformed owner string gives null.
        return terminal == null || terminal.ownerUuid().isEmpty() ? null : uuid(terminal.ownerUuid());
    }

    /**
     * Gives the calculation the access point's actionable node, or null when no access point is
     * linked.
     */
    private static ICraftingSimulationRequester simulationRequester(RemoteTerminalBlockEntity terminal, IActionSource source) {
        IWirelessAccessPoint wap = Ae2FallbackBridge.linkedWap(terminal);
        return new ICraftingSimulationRequester() {
            @Override public IActionSource getActionSource() { return source; }
            @Override public IGridNode getGridNode() { return wap == null ? null : wap.getActionableNode(); }
        };
    }

    private static ServerPlayer player(RemoteTerminalBlockEntity terminal, UUID id) {
        if (id == null || !(terminal.getLevel() instanceof ServerLevel level)) return null;
        return level.getServer().getPlayerList().getPlayer(id);
    }

    /**
     * Makes the player the watcher of this terminal's entry, creating one if needed; busy reads
     * this watcher.
     */
    private static void watch(ServerPlayer player, GlobalPos pos) {
        if (player == null) return;
        PENDING.computeIfAbsent(pos, x -> new Pending(player.getUUID())).player = player.getUUID();
    }

    private static UUID uuid(String s) {
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Only loaded positions in known dimensions are looked up; otherwise null, which makes tick
     * drop the entry.
     */
    private static RemoteTerminalBlockEntity terminal(MinecraftServer server, GlobalPos pos) {
        if (server == null || pos == null) return null;
        ServerLevel level = server.getLevel(pos.dimension());
        if (level == null || !level.isLoaded(pos.pos())) return null;
        return level.getBlockEntity(pos.pos()) instanceof RemoteTerminalBlockEntity t ? t : null;
    }

    private static GlobalPos where(RemoteTerminalBlockEntity terminal) {
        return terminal == null || terminal.getLevel() == null ? null : GlobalPos.of(terminal.getLevel().dimension(), terminal.getBlockPos());
    }

    /**
     * A null result and errors about CPUs, missing ingredients or an incomplete plan count as
     * retryable.
     */
    private static boolean retryable(ICraftingSubmitResult submit) {
        if (submit == null) return true;
        CraftingSubmitErrorCode code = submit.errorCode();
        return code == CraftingSubmitErrorCode.CPU_BUSY || code == CraftingSubmitErrorCode.NO_CPU_FOUND
                || code == CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND || code == CraftingSubmitErrorCode.CPU_OFFLINE
                || code == CraftingSubmitErrorCode.CPU_TOO_SMALL || code == CraftingSubmitErrorCode.MISSING_INGREDIENT
                || code == CraftingSubmitErrorCode.INCOMPLETE_PLAN;
    }

    /**
     * Returns the exact key's amount when positive; otherwise sums every stored variant of the
     * same item, so the wanted key's extra data need not match.
     */
    private static long stored(MEStorage storage, AEItemKey wanted) {
        if (storage == null || wanted == null) return 0L;
        long exact = storage.getAvailableStacks().get(wanted);
        if (exact > 0L) return exact;
        long total = 0L;
        for (Object2LongMap.Entry<AEKey> e : storage.getAvailableStacks()) {
            if (e.getKey() instanceof AEItemKey key && key.getItem() == wanted.getItem()) total += e.getLongValue();
        }
        return total;
    }

    /**
     * Per-terminal state: the ordered job list advance walks, the watching player, and the
     * remaining ticks.
     */
    private static final class Pending {
        private final List<Job> jobs = new ArrayList<>();
        private UUID player;
        private int timeout = TIMEOUT_TICKS;
        private Pending(UUID player) { this.player = player; }
    }

    /**
     * One crafting request: amount must arrive above base, the lowest stock seen; future holds a
     * running calculation, submitted is set once the network requests the key, and lastHave and
     * quiet feed stalled.
     */
    private static final class Job {
        private final AEItemKey key;
        private final long amount;
        private final boolean official;
        private long base;
        private Future<ICraftingPlan> future;
        private boolean submitted;
        private long lastHave;
        private int quiet;
        private Job(AEItemKey key, long amount, long base, boolean official) {
            this.key = key; this.amount = amount; this.base = base; this.official = official;
        }
    }
}

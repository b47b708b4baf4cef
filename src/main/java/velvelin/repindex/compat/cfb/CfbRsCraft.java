/*
 * Tracks Refined Storage autocrafting done for a remote terminal's kitchen and reads or moves that
 * network's item stock. pick and pickStored choose which member of an ingredient to craft or take.
 * enqueue starts an autocrafting task and records a Job under the terminal's position. tick must
 * run once per server tick: it counts down timeouts, marks a Job done when stock has grown by its
 * amount, and drops official jobs that stop growing. A dropped job keeps that item off the
 * fallback pattern path for a short window.
 */
package velvelin.repindex.compat.cfb;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
import velvelin.repindex.compat.bridge.RsFallbackBridge;

final class CfbRsCraft {
    /**
     * Every task started through invokeEnsureTask is filed under this actor; extract and insert
     * use Actor.EMPTY instead.
     */
    private static final Actor CFB_ACTOR = () -> "repindex:cfb_kitchen";
    private static final int TIMEOUT_TICKS = 6000;
    /**
     * An official Job whose stock has not risen for this many consecutive tick calls is dropped.
     */
    private static final int STALL_TICKS = 600;
    /**
     * How many game ticks a stalled item stays in SKIP_OFFICIAL, measured from the moment of the
     * stall.
     */
    private static final int SKIP_OFFICIAL_TICKS = 200;
    /**
     * Open jobs keyed by terminal position. enqueue adds to it, tick decrements and empties it,
     * and clear resets it.
     */
    private static final Map<GlobalPos, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Per terminal position, maps each item to the game time up to which skipOfficial holds for
     * it.
     */
    private static final Map<GlobalPos, Map<Item, Long>> SKIP_OFFICIAL = new HashMap<>();

    private CfbRsCraft() {
    }

    /**
     * True only if some pattern producing this exact stack has a layout whose class simple name
     * contains "Process". Null or empty stacks and terminals without an autocrafting component
     * give false.
     */
    static boolean processing(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        AutocraftingNetworkComponent ac = crafting(terminal);
        ItemResource rs = stack == null || stack.isEmpty() ? null : ItemResource.ofItemStack(stack);
        if (ac == null || rs == null) {
            return false;
        }
        // Stops at the first matching pattern; patterns with no layout are skipped rather than
        // counted.
        for (Pattern pattern : ac.getPatternsByOutput(rs)) {
            if (pattern == null || pattern.layout() == null) continue;
            String n = pattern.layout().getClass().getSimpleName();
            if (n.contains("Processing") || n.contains("Process")) return true;
        }
        return false;
    }

    static boolean nativePattern(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        return !pick(terminal, ing).isEmpty();
    }

    /** First craftable member of a tag that the network actually accepts patterns for. */
    static ItemStack pick(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        AutocraftingNetworkComponent ac = crafting(terminal);
        if (ac == null || ing == null || ing.isEmpty()) return ItemStack.EMPTY;
        // The any-pattern fallback in nativeResource applies only when the terminal has no bind.
        // Each candidate is also checked against the stall window from rememberStall.
        boolean official = terminal.bind() == null;
        // Candidates are tried in CfbKitchenTake.ranked order. The first one the network can craft
        // that the ingredient still accepts wins, so the order decides the choice.
        for (ItemStack cand : CfbKitchenTake.ranked(ing)) {
            ItemResource rs = nativeResource(ac, ItemResource.ofItemStack(cand),
                    official && !skipOfficial(terminal, cand.getItem()));
            if (rs != null && CfbKitchenTake.accepts(ing, rs.toItemStack())) {
                // The resolved resource can differ from the candidate, for example its
                // component-free form, so acceptance is checked again on what will actually be
                // crafted.
                return rs.toItemStack(1L);
            }
        }
        // Tagged-nbt fallback: only when the ingredient won't enumerate anyway.
        if (ing.getItems().length == 0) {
            // This scan walks every output the network can craft and skips structure-void outputs.
            // The first accepted output with a usable pattern is returned.
            for (ResourceKey key : ac.getOutputs()) {
                if (key instanceof ItemResource rs && rs.item() != Items.STRUCTURE_VOID
                        && CfbKitchenTake.accepts(ing, rs.toItemStack())
                        && nativeResource(ac, rs, official && !skipOfficial(terminal, rs.item())) != null) {
                    return rs.toItemStack(1L);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** Same idea as {@link #pick}, but only from ingredients already stored in RS. */
    static ItemStack pickStored(RemoteTerminalBlockEntity terminal, Ingredient ing) {
        // Reads only current stock and never checks patterns; it returns a one-item stack or
        // EMPTY.
        RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
        if (stock == null || ing == null || ing.isEmpty()) return ItemStack.EMPTY;
        for (ItemStack cand : CfbKitchenTake.ranked(ing)) {
            ItemResource key = ItemResource.ofItemStack(cand);
            // Non-real items, as judged by realIngredient, are skipped even when stored, as is any
            // candidate with nothing in stock.
            if (key == null || ghostStock(key) || stock.get(key) <= 0) continue;
            if (CfbKitchenTake.accepts(ing, key.toItemStack())) {
                return key.toItemStack(1L);
            }
        }
        if (ing.getItems().length == 0) {
            for (ResourceAmount amount : stock.getAll()) {
                ResourceKey key = amount.resource();
                if (!(key instanceof ItemResource rs) || amount.amount() <= 0L || ghostStock(rs)) continue;
                if (CfbKitchenTake.accepts(ing, rs.toItemStack())) {
                    return rs.toItemStack(1L);
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns how many items are still owed after what the network already holds; 0 means nothing
     * was or needs to be queued. For example, count 8 with 3 stored gives delta 5, and a Job with
     * base 3 is recorded.
     */
    static int enqueue(ServerPlayer player, RemoteTerminalBlockEntity terminal, ItemStack requested, int count) {
        Network network = RsFallbackBridge.linkedNetwork(terminal);
        AutocraftingNetworkComponent ac = crafting(network);
        RootStorage stock = storage(network);
        boolean officialPath = terminal.bind() == null
                && requested != null
                && !skipOfficial(terminal, requested.getItem());
        ItemResource target = nativeResource(ac,
                ItemResource.ofItemStack(requested),
                officialPath);
        GlobalPos pos = where(terminal);
        // The position check comes after nativeResource, so a terminal without a level yields 0
        // only after the pattern lookup.
        if (target == null || pos == null || count <= 0) return 0;
        long have = stored(stock, target);
        // Stock above count clamps to count, so delta never goes below zero.
        long delta = count - Math.min(have, count);
        if (delta <= 0L) return 0;
        Pending cur = PENDING.get(pos);
        if (cur != null) {
            // If this terminal already has a Job for the same item, the shortfall is reported
            // without starting a second task or adding a Job.
            for (Job job : cur.jobs) {
                if (job.resource.equals(target) || job.resource.item() == target.item()) {
                    return (int) delta;
                }
            }
        }
        // A null result, from a failed reflective call, falls through to the return 0 below, just
        // like any refusal by the network.
        Object result = invokeEnsureTask(ac, target, delta);
        if (result != AutocraftingNetworkComponent.EnsureResult.TASK_CREATED
                && result != AutocraftingNetworkComponent.EnsureResult.TASK_ALREADY_RUNNING) {
            return 0;
        }
        Pending state = PENDING.computeIfAbsent(pos, ignored -> new Pending(
                player == null ? null : player.getUUID()));
        if (player != null) state.player = player.getUUID();
        // The Job is marked official when the target has no pattern with a real ingredient. Only
        // official jobs are watched by stalled.
        state.jobs.add(new Job(target, delta, have, !hasNative(ac, target, false)));
        // Each accepted request restarts the countdown for the whole terminal, not only for this
        // Job.
        state.timeout = TIMEOUT_TICKS;
        return (int) delta;
    }

    /**
     * Scans every terminal's Pending, so a player counts as busy while any terminal they last
     * requested from still has jobs.
     */
    static boolean busy(UUID player) {
        if (player == null) return false;
        for (Pending pending : PENDING.values()) {
            if (player.equals(pending.player) && !pending.jobs.isEmpty()) return true;
        }
        return false;
    }

    static int queued(RemoteTerminalBlockEntity terminal, ItemStack requested) {
        GlobalPos pos = where(terminal);
        Pending cur = pos == null ? null : PENDING.get(pos);
        if (cur == null || requested == null || requested.isEmpty()) return 0;
        int n = 0;
        for (Job job : cur.jobs) {
            if (job.resource.item() == requested.getItem()) {
                // Each Job amount is capped at Integer.MAX_VALUE before it is added.
                n += (int) Math.min(job.amount, Integer.MAX_VALUE);
            }
        }
        return n;
    }

    static boolean pending(RemoteTerminalBlockEntity terminal) {
        GlobalPos pos = where(terminal);
        if (pos == null) return false;
        Pending cur = PENDING.get(pos);
        return cur != null && !cur.jobs.isEmpty();
    }

    static void tick(MinecraftServer server) {
        // Iterating with an explicit iterator lets entries be removed mid-loop. A terminal that is
        // unloaded or no longer a RemoteTerminalBlockEntity yields null and is removed below.
        Iterator<Map.Entry<GlobalPos, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<GlobalPos, Pending> entry = it.next();
            RemoteTerminalBlockEntity terminal = terminal(server, entry.getKey());
            Pending state = entry.getValue();
            state.timeout--;
            RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
            // When the countdown runs out, a non-official Job still short of its amount adds 200
            // more ticks. If only official jobs remain, or all are satisfied, the entry is removed
            // below.
            if (terminal != null && state.timeout <= 0 && !state.jobs.isEmpty() && stock != null) {
                boolean busy = false;
                for (Job job : state.jobs) {
                    if (stored(stock, job.resource) - job.base < job.amount && !job.official) { busy = true; break; }
                }
                if (busy) state.timeout = 200; // no stall here — keep going
            }
            if (terminal == null || state.timeout <= 0) {
                it.remove();
                continue;
            }
            // A missing network leaves the entry alone; only the countdown drains it.
            if (state.jobs.isEmpty() || stock == null) continue;
            boolean stored = false;
            Iterator<Job> jobs = state.jobs.iterator();
            while (jobs.hasNext()) {
                Job job = jobs.next();
                long have = stored(stock, job.resource);
                // The job is filled once stock has grown by its amount over the lowest stock seen
                // since it was queued; stock taken out meanwhile (a kitchen pull) lowers that mark.
                job.base = Math.min(job.base, have);
                if (have - job.base >= job.amount) {
                    jobs.remove();
                    stored = true;
                } else if (stalled(job, have)) {
                    // Forget it and route the next request for this output away
                    // from the official path for a while.
                    jobs.remove();
                    rememberStall(terminal, job.resource.item());
                }
            }
            // The refresh runs once per terminal per tick, no matter how many jobs finished.
            if (stored) CfbKitchenRefresh.afterNetworkStock(terminal);
            if (state.jobs.isEmpty()) it.remove();
        }
    }

    /**
     * Empties both maps; any tasks already running on the network are left alone.
     */
    static void clear() {
        PENDING.clear();
        SKIP_OFFICIAL.clear();
    }

    static boolean requesting(RemoteTerminalBlockEntity terminal, ItemStack requested) {
        return queued(terminal, requested) > 0;
    }

    /**
     * Uses stored, so the count covers every variant of the item whenever the exact variant is
     * absent.
     */
    static long stocked(RemoteTerminalBlockEntity terminal, ItemStack wanted) {
        RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
        ItemResource key = wanted == null || wanted.isEmpty() ? null : ItemResource.ofItemStack(wanted);
        return stored(stock, key);
    }

    static ItemStack extract(RemoteTerminalBlockEntity terminal, ItemStack wanted, int count) {
        RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
        ItemResource key = wanted == null || wanted.isEmpty() ? null : ItemResource.ofItemStack(wanted);
        if (stock == null || key == null || count <= 0) return ItemStack.EMPTY;
        // Returns what the network actually gave up, which can be fewer than count. The amount is
        // capped at Integer.MAX_VALUE for the stack size.
        long pulled = stock.extract(key, count, Action.EXECUTE, Actor.EMPTY);
        return pulled <= 0L ? ItemStack.EMPTY : key.toItemStack((int) Math.min(pulled, Integer.MAX_VALUE));
    }

    static ItemStack insert(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
        ItemResource key = stack == null || stack.isEmpty() ? null : ItemResource.ofItemStack(stack);
        // With no network, or an empty or null stack, the input comes back as the remainder, and
        // null becomes EMPTY.
        if (stock == null || key == null) return stack == null ? ItemStack.EMPTY : stack;
        long added = stock.insert(key, stack.getCount(), Action.EXECUTE, Actor.EMPTY);
        if (added >= stack.getCount()) return ItemStack.EMPTY;
        // The caller's stack is left untouched; the leftover is a copy shrunk by the amount
        // inserted.
        ItemStack rest = stack.copy();
        rest.shrink((int) added);
        return rest;
    }

    /**
     * Folds every stored resource and amount into a rolling hash, with multiplier 31, so callers
     * can compare the value between calls to notice stock changes. Equal values do not prove equal
     * stock. Structure-void entries are left out, and an empty or missing network gives 0.
     */
    static long stockSig(RemoteTerminalBlockEntity terminal) {
        RootStorage stock = storage(RsFallbackBridge.linkedNetwork(terminal));
        if (stock == null) return 0L;
        long sig = 0L;
        for (ResourceAmount amount : stock.getAll()) {
            if (amount.resource() instanceof ItemResource it
                    && it.item() == Items.STRUCTURE_VOID) continue;
            sig = sig * 31L + amount.resource().hashCode();
            sig = sig * 31L + amount.amount();
        }
        return sig;
    }

    /**
     * Patterns with a real ingredient are tried first. The any-pattern search runs only when
     * official is true; otherwise null.
     */
    private static ItemResource nativeResource(AutocraftingNetworkComponent crafting,
            ItemResource requested, boolean official) {
        if (crafting == null || requested == null) return null;
        ItemResource native_ = matchNative(crafting, requested, false);
        if (native_ != null) return native_;
        // Fall back to any pattern, bridge patterns included.
        return official ? matchNative(crafting, requested, true) : null;
    }

    /** Exact components first, then item-only, then any output of the same item. */
    private static ItemResource matchNative(AutocraftingNetworkComponent crafting,
            ItemResource requested, boolean official) {
        if (hasNative(crafting, requested, official)) return requested;
        // Drops any components, so a request for a tagged variant can fall back to the plain
        // item's pattern.
        ItemResource plain = new ItemResource(requested.item());
        if (!plain.equals(requested) && hasNative(crafting, plain, official)) {
            return plain;
        }
        // Takes the first network output of the same item in getOutputs order, whatever its
        // components.
        for (ResourceKey key : crafting.getOutputs()) {
            if (key instanceof ItemResource rs && rs.item() == requested.item()
                    && hasNative(crafting, rs, official)) {
                return rs;
            }
        }
        return null;
    }

    private static boolean hasNative(AutocraftingNetworkComponent crafting, ItemResource resource, boolean official) {
        for (Pattern pattern : crafting.getPatternsByOutput(resource)) {
            if (official || nativePattern(pattern)) return true;
        }
        return false;
    }

    /**
     * Counts a pattern as native when at least one input of one ingredient is a real ingredient.
     * Layouts with no ingredients are never native.
     */
    private static boolean nativePattern(Pattern pattern) {
        if (pattern == null || pattern.layout() == null) return false;
        var ings = pattern.layout().ingredients();
        if (ings == null || ings.isEmpty()) return false;
        for (var ing : ings) {
            if (ing == null) continue;
            for (ResourceKey key : ing.inputs()) {
                if (realIngredient(key)) return true;
            }
        }
        return false;
    }

    /**
     * Items are unreal if they are structure void, unregistered, from one of the four listed
     * namespaces, or have "matter" in their path inside a namespace containing "rep". Any non-null
     * key that is not an item counts as real.
     */
    private static boolean realIngredient(ResourceKey key) {
        if (key instanceof ItemResource i) {
            if (i.item() == Items.STRUCTURE_VOID) return false;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(i.item());
            if (id == null) return false;
            String ns = id.getNamespace();
            if ("repae2bridge".equals(ns) || "rep_ae2_bridge".equals(ns)
                    || "apprep".equals(ns) || "replication_rs2_bridge".equals(ns)) {
                return false;
            }
            return !(id.getPath().contains("matter") && ns.contains("rep"));
        }
        return key != null;
    }

    private static boolean ghostStock(ItemResource key) {
        return key == null || !realIngredient(key);
    }

    /** An official job whose stock hasn't grown for STALL_TICKS ticks counts as stalled. */
    private static boolean stalled(Job job, long have) {
        if (!job.official) return false;
        if (have > job.lastHave) {
            job.lastHave = have;
            job.quiet = 0;
            return false;
        }
        return ++job.quiet >= STALL_TICKS;
    }

    private static void rememberStall(RemoteTerminalBlockEntity terminal, Item item) {
        GlobalPos pos = where(terminal);
        // Without a level there is no game time to measure the window against, so nothing is
        // recorded.
        if (pos == null || item == null || terminal.getLevel() == null) return;
        SKIP_OFFICIAL.computeIfAbsent(pos, ignored -> new HashMap<>())
                .put(item, terminal.getLevel().getGameTime() + SKIP_OFFICIAL_TICKS);
    }

    private static boolean skipOfficial(RemoteTerminalBlockEntity terminal, Item item) {
        GlobalPos pos = where(terminal);
        Map<Item, Long> skip = pos == null ? null : SKIP_OFFICIAL.get(pos);
        if (skip == null || item == null || terminal.getLevel() == null) return false;
        Long until = skip.get(item);
        // An expired entry stays in the map but stops matching once the game time reaches its
        // stored value.
        return until != null && terminal.getLevel().getGameTime() < until;
    }

    private static Object invokeEnsureTask(AutocraftingNetworkComponent crafting,
            ItemResource resource, long amount) {
        try {
            // NoSuchMethodError occurs when the running Refined Storage lacks this four-argument
            // ensureTask. The three-argument form is then looked up reflectively and its result
            // returned as is.
            return crafting.ensureTask(resource, amount, CFB_ACTOR, CancellationToken.NONE);
        } catch (NoSuchMethodError e) {
            // Older API: ensureTask(key, amount, actor) only.
            try {
                Method m = AutocraftingNetworkComponent.class.getMethod(
                        "ensureTask", ResourceKey.class, long.class, Actor.class);
                return m.invoke(crafting, resource, amount, CFB_ACTOR);
            } catch (ReflectiveOperationException ignored) {
                return null;
            }
        }
    }

    private static AutocraftingNetworkComponent crafting(RemoteTerminalBlockEntity terminal) {
        return crafting(RsFallbackBridge.linkedNetwork(terminal));
    }

    private static AutocraftingNetworkComponent crafting(Network network) {
        return network == null ? null : network.getComponent(AutocraftingNetworkComponent.class);
    }

    private static RootStorage storage(Network network) {
        return network == null ? null : network.getComponent(StorageNetworkComponent.class);
    }

    /** Exact resource first, else the sum of every stored variant of the same item. */
    private static long stored(RootStorage stock, ItemResource key) {
        if (stock == null || key == null) return 0L;
        long exact = stock.get(key);
        if (exact > 0L) return exact;
        long sum = 0L;
        for (ResourceAmount amount : stock.getAll()) {
            if (amount.resource() instanceof ItemResource it && it.item() == key.item()) {
                sum += amount.amount();
            }
        }
        return sum;
    }

    private static RemoteTerminalBlockEntity terminal(MinecraftServer server, GlobalPos pos) {
        if (server == null || pos == null) return null;
        ServerLevel level = server.getLevel(pos.dimension());
        if (level == null || !level.isLoaded(pos.pos())) return null;
        // Returns null for an unloaded chunk, which makes tick drop that terminal's pending jobs.
        return level.getBlockEntity(pos.pos()) instanceof RemoteTerminalBlockEntity terminal ? terminal : null;
    }

    /**
     * The key combines dimension and block position, so identical coordinates in different
     * dimensions stay separate.
     */
    private static GlobalPos where(RemoteTerminalBlockEntity terminal) {
        return terminal == null || terminal.getLevel() == null
                ? null
                : GlobalPos.of(terminal.getLevel().dimension(), terminal.getBlockPos());
    }

    /**
     * Open jobs and owner for one terminal; timeout counts down in tick calls.
     */
    private static final class Pending {
        private final List<Job> jobs = new ArrayList<>();
        private UUID player;
        private int timeout = TIMEOUT_TICKS;

        private Pending(UUID player) {
            this.player = player;
        }
    }

    private static final class Job {
        private final ItemResource resource;
        private final long amount;
        private final boolean official;
        /**
         * Lowest stock seen since enqueue. tick lowers it when items are taken, so a Job completes
         * once stock rises amount above this mark.
         */
        private long base;
        /**
         * Highest stock seen by stalled for an official Job; it starts at 0.
         */
        private long lastHave;
        private int quiet;

        private Job(ItemResource resource, long amount, long base, boolean official) {
            this.resource = resource;
            this.amount = amount;
            this.base = base;
            this.official = official;
        }
    }
}

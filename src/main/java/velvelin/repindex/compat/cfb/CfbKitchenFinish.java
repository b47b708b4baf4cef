/*
 * Keeps a per-player queue of pending kitchen recipe crafts and drives each job from request to
 * finished craft. Callers add jobs with enqueue or replace the queue with arm, record what was
 * requested and fed through the note methods, and read remaining amounts back through the Left and
 * reserved queries. tick walks every tracked player, ages their jobs and calls tryFinish. The
 * queue is read through two cursors: the head job is the one being fed and finished, while the
 * issuing job is the first one whose requests have not gone out yet. Pot recipes take the
 * processPot path, which fills the pot and pops the job once its containers are free; other
 * recipes finish once the kitchen reports the craft ready.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.FallbackBridges;

final class CfbKitchenFinish {

    /**
     * Lifetime of a job in expire calls; arm resets a matching head job to this value.
     */
    private static final int TIMEOUT_TICKS = 6000;
    /**
     * enqueue silently ignores requests beyond this count rather than evicting older jobs; arm is
     * not bound by it, since it either refreshes the head or leaves exactly one job.
     */
    private static final int MAX_JOBS = 8;
    /**
     * Entries are removed whenever their queue empties, and clear drops them all at once.
     */
    private static final Map<UUID, PlayerJobs> PLAYERS = new HashMap<>();

    private CfbKitchenFinish() {}

    /**
     * Recipe of the issuing job, or null when the player has no queue.
     */
    static ResourceLocation recipeId(ServerPlayer player) {
        Job job = issuing(player);
        return job == null ? null : job.recipeId;
    }

    /**
     * Appends a job behind any existing ones, capturing table and terminal positions now so the
     * job can still be resolved after the menu closes. When the kitchen yields no terminal,
     * terminalAt falls back to the head job's terminal. copies comes from CfbKitchenStackCycle and
     * is raised to at least 1 by the Job constructor.
     */
    static void enqueue(ServerPlayer player, ResourceLocation recipeId, boolean stack, KitchenImpl kitchen) {
        if (player == null || recipeId == null) return;
        PlayerJobs jobs = PLAYERS.computeIfAbsent(player.getUUID(), ignored -> new PlayerJobs());
        if (jobs.list.size() >= MAX_JOBS) return;
        jobs.list.add(new Job(recipeId, stack, tableOf(player, kitchen), where(terminalAt(player, kitchen)), CfbKitchenStackCycle.copies(stack, player, recipeId)));
    }

    /**
     * Uses the head job's kitchen: the open menu kitchen if any, else the one built at the stored
     * table.
     */
    static void arm(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        arm(player, recipeId, stack, kitchen(player));
    }

    static void arm(ServerPlayer player, ResourceLocation recipeId, boolean stack, KitchenImpl kitchen) {
        if (player == null || recipeId == null) return;
        PlayerJobs jobs = PLAYERS.computeIfAbsent(player.getUUID(), ignored -> new PlayerJobs());
        Job first = jobs.list.peekFirst();
        // Same recipe and stack mode: only the timeout is refreshed, keeping the head's counters
        // and any jobs queued behind it.
        if (first != null && first.recipeId.equals(recipeId) && first.stack == stack) {
            first.timeout = TIMEOUT_TICKS;
            return;
        }
        GlobalPos table = tableOf(player, kitchen);
        GlobalPos terminal = where(terminalAt(player, kitchen));
        // When replacing a job, positions that can no longer be resolved fall back to the old
        // head's, then every queued job is discarded together with its counters.
        if (first != null) {
            if (table == null) table = first.table;
            if (terminal == null) terminal = first.terminal;
            jobs.list.clear();
        }
        jobs.list.add(new Job(recipeId, stack, table, terminal, CfbKitchenStackCycle.copies(stack, player, recipeId)));
    }

    /**
     * Copies wanted by the head job, or 0 with no job.
     */
    static int copies(ServerPlayer player) {
        Job job = current(player);
        return job == null ? 0 : job.copies;
    }

    /**
     * With no job the caller is left unlimited, hence Integer.MAX_VALUE. Example: copies 4 and
     * vesselAsked 1 give 3; the result is floored at 0.
     */
    static int vesselLeft(ServerPlayer player) {
        Job job = issuing(player);
        return job == null ? Integer.MAX_VALUE : Math.max(0, job.copies - job.vesselAsked);
    }

    /**
     * If potVessel is empty (farmersdelight absent or recipe unknown), noteAsked ignores the call.
     */
    static void noteVessel(ServerPlayer player, int n) {
        noteAsked(player, potVessel(player, issuing(player)), n);
    }

    /**
     * Books n requested items against the issuing job in up to three tallies: per item in queued,
     * vesselAsked when the item is the pot vessel, and ingAsked at the first matching ingredient
     * position.
     */
    static void noteAsked(ServerPlayer player, ItemStack it, int n) {
        Job job = issuing(player);
        if (job == null || n <= 0 || it == null || it.isEmpty()) return;
        job.queued.merge(it.getItem(), n, Integer::sum);
        ItemStack vessel = potVessel(player, job);
        if (!vessel.isEmpty() && it.is(vessel.getItem())) job.vesselAsked += n;
        int ing = ingredientIndex(player, job, it);
        if (ing >= 0) {
            while (job.ingAsked.size() <= ing) job.ingAsked.add(0);
            job.ingAsked.set(ing, job.ingAsked.get(ing) + n);
        }
    }

    /**
     * Sums the queued counts for this item over every job except the issuing one.
     */
    static int reserved(ServerPlayer player, ItemStack it) {
        return reserved(player, it, issuing(player));
    }

    /**
     * For each other job, takes the largest count among the ingredient's alternative items, not
     * their sum. Example: a job that queued 2 of one alternative and 3 of another adds 3.
     */
    static int reserved(ServerPlayer player, Ingredient ing) {
        Job skip = issuing(player);
        PlayerJobs jobs = player == null ? null : PLAYERS.get(player.getUUID());
        if (jobs == null || ing == null || ing.isEmpty()) return 0;
        int n = 0;
        for (Job job : jobs.list) {
            if (job == skip) continue;
            n += asked(job, ing);
        }
        return n;
    }

    /**
     * Copies minus what the issuing job already asked for this ingredient, floored at 0; cap is
     * returned when there is no job.
     */
    static int ingAskLeft(ServerPlayer player, Ingredient ing, int cap) {
        Job job = issuing(player);
        int total = job == null ? cap : job.copies;
        int asked = job == null ? 0 : asked(job, ing);
        return Math.max(0, total - asked);
    }

    /**
     * Vessel feed budget for the head job, measured against copies; cap is returned when there is
     * no job.
     */
    static int vesselFeedLeft(ServerPlayer player, int cap) {
        Job job = current(player);
        int total = job == null ? cap : job.copies;
        int fed = job == null ? 0 : job.vesselFed;
        return Math.max(0, total - fed);
    }

    static void noteVesselFed(ServerPlayer player, int n) {
        Job job = current(player);
        if (job != null && n > 0) job.vesselFed += n;
    }

    /**
     * Out-of-range indexes read as 0 without growing the list.
     */
    static int ingFed(ServerPlayer player, int idx) {
        Job job = current(player);
        return job == null || idx < 0 || idx >= job.ingFed.size() ? 0 : job.ingFed.get(idx);
    }

    /**
     * Pads ingFed with zeros up to idx before reading. Example: copies 2 with slot fed 1 leaves 1.
     */
    static int ingFeedLeft(ServerPlayer player, int idx, int cap) {
        Job job = current(player);
        int total = job == null ? cap : job.copies;
        int fed = 0;
        if (job != null) {
            while (job.ingFed.size() <= idx) job.ingFed.add(0);
            fed = job.ingFed.get(idx);
        }
        return Math.max(0, total - fed);
    }

    /**
     * Non-positive n is ignored; missing slots are created as zeros first.
     */
    static void noteIngFed(ServerPlayer player, int idx, int n) {
        Job job = current(player);
        if (job == null || n <= 0) return;
        while (job.ingFed.size() <= idx) job.ingFed.add(0);
        job.ingFed.set(idx, job.ingFed.get(idx) + n);
    }

    /**
     * True once the head job has been fed anything, either vessel or any ingredient slot.
     */
    static boolean filling(ServerPlayer player) {
        Job job = current(player);
        if (job == null) return false;
        if (job.vesselFed > 0) return true;
        for (int n : job.ingFed) {
            if (n > 0) return true;
        }
        return false;
    }

    static boolean issued(ServerPlayer player) {
        Job job = current(player);
        return job != null && job.issued;
    }

    /**
     * Flagging the issuing job moves issuing() on to the next unissued job.
     */
    static void markIssued(ServerPlayer player) {
        Job job = issuing(player);
        if (job != null) job.issued = true;
    }

    /**
     * Iterates a copy of the key set because tryFinish and pop remove entries from PLAYERS during
     * the loop. Offline players only have their jobs aged, so their queues run out after the
     * timeout; online players go through tryFinish.
     */
    static void tick(MinecraftServer server) {
        if (server == null || PLAYERS.isEmpty()) return;
        for (UUID id : new ArrayList<>(PLAYERS.keySet())) {
            PlayerJobs jobs = PLAYERS.get(id);
            if (jobs == null) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) {
                expire(jobs);
                if (jobs.list.isEmpty()) PLAYERS.remove(id);
            } else {
                tryFinish(player);
                // Re-reads the entry because tryFinish may have removed or emptied it.
                PlayerJobs after = PLAYERS.get(id);
                if (after != null && after.list.isEmpty()) PLAYERS.remove(id);
            }
        }
    }

    /**
     * Ages the queue, then works only on the head job; later jobs wait their turn.
     */
    static void tryFinish(ServerPlayer player) {
        if (player == null) return;
        PlayerJobs jobs = PLAYERS.get(player.getUUID());
        if (jobs == null || jobs.list.isEmpty()) return;
        expire(jobs);
        if (jobs.list.isEmpty()) {
            PLAYERS.remove(player.getUUID());
            return;
        }
        Job first = jobs.list.peekFirst();
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(first.recipeId).orElse(null);
        // An unknown recipe leaves the job queued until it times out.
        if (holder == null) return;
        if (ModList.get().isLoaded("farmersdelight") && CfbKitchenPotDrive.handles(holder.value())) {
            processPot(player);
            return;
        }
        RemoteTerminalBlockEntity terminal = terminalOf(player, first);
        // With a kitchen menu open, readiness is checked with no kitchen passed, before the busy
        // check, so an open menu can finish the job while the terminal is busy.
        if (player.containerMenu instanceof KitchenMenu && CfbKitchenCraft.ready(player, null, holder)) {
            jobs.list.removeFirst();
            CfbKitchenCraft.finish(player, first.recipeId, first.stack, kitchenOf(player, first, terminal));
            return;
        }
        // While the terminal is busy the job is flagged, so a later pass that finds it idle and
        // the craft still not ready queues the remaining requests again.
        if (faceBusy(terminal)) {
            first.waitFace = true;
            return;
        }
        KitchenImpl kitchen = kitchenOf(player, first, terminal);
        if (CfbKitchenCraft.ready(player, kitchen, holder)) {
            jobs.list.removeFirst();
            CfbKitchenCraft.finish(player, first.recipeId, first.stack, kitchen);
            return;
        }
        // waitFace starts true, so the first idle, not-ready pass queues the remaining items; a
        // failed attempt sets it again to retry on a later pass.
        if (!first.waitFace) return;
        first.waitFace = false;
        if (!CfbKitchenQueue.tryQueueRemaining(player, first.recipeId, first.stack)) first.waitFace = true;
    }

    /**
     * Runs in two phases: while the terminal is idle it sends requests for the issuing job or
     * retries the head's leftovers; then it fills the pot for the head job and pops it when done.
     */
    static void processPot(ServerPlayer player) {
        PlayerJobs jobs = player == null ? null : PLAYERS.get(player.getUUID());
        if (jobs == null || jobs.list.isEmpty()) return;
        RemoteTerminalBlockEntity station = terminal(player);
        KitchenImpl kitchen = kitchen(player);
        if (!faceBusy(station)) {
            Job issue = issuing(player);
            // Ingredients are requested first; the vessel request is tried only when that call
            // returns false.
            if (issue != null && !issue.issued) {
                KitchenImpl use = kitchenOf(player, issue, station);
                if (CfbKitchenQueue.tryQueueIngredients(player, issue.recipeId, issue.stack)) {
                    issue.issued = true;
                } else if (CfbKitchenQueue.tryQueueVessel(player, issue.recipeId, issue.stack, use)) {
                    issue.issued = true;
                } else {
                    issue.issued = true;
                }
            } else {
                Job first = jobs.list.peekFirst();
                // Retries only for a head job that is issued, not yet loaded, and flagged as
                // waiting on the terminal.
                if (first != null && first.issued && !first.loaded && first.waitFace) {
                    first.waitFace = false;
                    if (!CfbKitchenQueue.tryQueueRemaining(player, first.recipeId, first.stack)) first.waitFace = true;
                }
            }
        }
        Job cur = jobs.list.peekFirst();
        // Without a resolvable kitchen nothing is filled this pass, and the job stays queued.
        if (cur == null || kitchen == null) return;
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(cur.recipeId).orElse(null);
        if (holder == null || !CfbKitchenPotDrive.handles(holder.value())) return;
        // A loaded job pops only once CfbKitchenPotContainers.occupied reports false.
        if (cur.loaded) {
            if (!CfbKitchenPotContainers.occupied(player, kitchen)) pop(player, cur);
            return;
        }
        if (!cur.issued) return;
        // fill reports how many copies are stocked; the job counts as loaded only when that
        // reaches copies, so 3 stocked of 4 retries on the next pass.
        int stocked = CfbKitchenPotDrive.fill(player, kitchen, holder.value(), cur.copies);
        if (stocked >= cur.copies) {
            cur.loaded = true;
            if (!CfbKitchenPotContainers.occupied(player, kitchen)) pop(player, cur);
        }
    }

    static KitchenImpl kitchen(ServerPlayer player) {
        Job job = current(player);
        return kitchenOf(player, job, terminalOf(player, job));
    }

    /**
     * Prefers the head job's stored terminal, otherwise searches from the resolved kitchen.
     */
    static RemoteTerminalBlockEntity terminal(ServerPlayer player) {
        Job job = current(player);
        RemoteTerminalBlockEntity bound = terminalOf(player, job);
        if (bound != null) return bound;
        KitchenImpl kitchen = kitchenOf(player, job, null);
        return kitchen == null ? null : CfbKitchenQueue.findTerminal(player, kitchen);
    }

    static void clear() {
        PLAYERS.clear();
    }

    static void drop(UUID player) {
        if (player != null) PLAYERS.remove(player);
    }

    /**
     * Removes the job only if it is still the head, so a queue changed by arm keeps its new job;
     * stack jobs also call CfbKitchenStackCycle.finishCraft.
     */
    private static void pop(ServerPlayer player, Job job) {
        PlayerJobs jobs = PLAYERS.get(player.getUUID());
        if (jobs != null && jobs.list.peekFirst() == job) jobs.list.removeFirst();
        if (job.stack) CfbKitchenStackCycle.finishCraft(player);
        if (jobs != null && jobs.list.isEmpty()) PLAYERS.remove(player.getUUID());
    }

    /**
     * Head job, the one being fed and finished.
     */
    private static Job current(ServerPlayer player) {
        PlayerJobs jobs = player == null ? null : PLAYERS.get(player.getUUID());
        return jobs == null ? null : jobs.list.peekFirst();
    }

    // First job whose requests are not yet issued, otherwise the head of the queue.
    private static Job issuing(ServerPlayer player) {
        PlayerJobs jobs = player == null ? null : PLAYERS.get(player.getUUID());
        if (jobs == null) return null;
        for (Job job : jobs.list) {
            if (!job.issued) return job;
        }
        return jobs.list.peekFirst();
    }

    /**
     * skip is excluded by identity, so another job with the same recipe still counts.
     */
    private static int reserved(ServerPlayer player, ItemStack it, Job skip) {
        PlayerJobs jobs = player == null ? null : PLAYERS.get(player.getUUID());
        if (jobs == null || it == null || it.isEmpty()) return 0;
        int n = 0;
        for (Job job : jobs.list) {
            if (job == skip) continue;
            n += job.queued.getOrDefault(it.getItem(), 0);
        }
        return n;
    }

    /**
     * Largest queued count among the ingredient's non-empty items; alternatives are not added
     * together.
     */
    private static int asked(Job job, Ingredient ing) {
        int n = 0;
        for (ItemStack it : ing.getItems()) {
            if (!it.isEmpty()) n = Math.max(n, job.queued.getOrDefault(it.getItem(), 0));
        }
        return n;
    }

    /**
     * Empty ingredient slots are skipped without advancing the index, e.g. ingredients [A, empty,
     * B] give B index 1; -1 when nothing matches.
     */
    private static int ingredientIndex(ServerPlayer player, Job job, ItemStack it) {
        if (player == null || job == null || it == null || it.isEmpty()) return -1;
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(job.recipeId).orElse(null);
        if (holder == null) return -1;
        int index = 0;
        for (Ingredient ing : holder.value().getIngredients()) {
            if (ing.isEmpty()) continue;
            if (ing.test(it)) return index;
            index++;
        }
        return -1;
    }

    /**
     * Empty unless farmersdelight is loaded and the recipe exists; otherwise the container
     * CfbKitchenPotContainers.of reports for the recipe.
     */
    private static ItemStack potVessel(ServerPlayer player, Job job) {
        if (player == null || job == null || !ModList.get().isLoaded("farmersdelight")) return ItemStack.EMPTY;
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(job.recipeId).orElse(null);
        return holder == null ? ItemStack.EMPTY : CfbKitchenPotContainers.of(holder.value());
    }

    /**
     * Decrements every job's timeout once per call and removes any job that reaches 0, wherever it
     * sits in the queue.
     */
    private static void expire(PlayerJobs jobs) {
        Iterator<Job> it = jobs.list.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            if (--job.timeout <= 0) it.remove();
        }
    }

    /**
     * Busy while FallbackBridges, CfbAe2Craft or CfbRsCraft still has work pending for this
     * terminal.
     */
    private static boolean faceBusy(RemoteTerminalBlockEntity terminal) {
        return terminal != null && (FallbackBridges.busy(terminal) || CfbAe2Craft.pending(terminal) || CfbRsCraft.pending(terminal));
    }

    /**
     * Terminal found from the given kitchen, otherwise the head job's terminal.
     */
    private static RemoteTerminalBlockEntity terminalAt(ServerPlayer player, KitchenImpl kitchen) {
        if (kitchen != null) {
            RemoteTerminalBlockEntity found = CfbKitchenQueue.findTerminal(player, kitchen);
            if (found != null) return found;
        }
        return terminal(player);
    }

    /**
     * The stored position is used only while its chunk is loaded and still holds a terminal;
     * otherwise the open kitchen menu is searched.
     */
    private static RemoteTerminalBlockEntity terminalOf(ServerPlayer player, Job job) {
        if (job != null && job.terminal != null && player != null && player.server != null) {
            ServerLevel level = player.server.getLevel(job.terminal.dimension());
            if (level != null && level.isLoaded(job.terminal.pos())
                    && level.getBlockEntity(job.terminal.pos()) instanceof RemoteTerminalBlockEntity found) {
                return found;
            }
        }
        return player != null && player.containerMenu instanceof KitchenMenu menu
                && menu.getKitchen() instanceof KitchenImpl kitchen
                ? CfbKitchenQueue.findTerminal(player, kitchen)
                : null;
    }

    private static GlobalPos where(RemoteTerminalBlockEntity terminal) {
        return terminal == null || terminal.getLevel() == null
                ? null
                : GlobalPos.of(terminal.getLevel().dimension(), terminal.getBlockPos());
    }

    /**
     * An open menu wins and clears the cache, so a lookup after the menu closes rebuilds from the
     * stored table.
     */
    private static KitchenImpl kitchenOf(ServerPlayer player, Job job, RemoteTerminalBlockEntity terminal) {
        if (player == null) return null;
        if (player.containerMenu instanceof KitchenMenu menu && menu.getKitchen() instanceof KitchenImpl kitchen) {
            if (job != null) job.cachedKitchen = null;
            return kitchen;
        }
        if (job == null || job.table == null || player.server == null) return null;
        ServerLevel level = player.server.getLevel(job.table.dimension());
        // An unloaded table drops the cached kitchen instead of keeping it for an unloaded area.
        if (level == null || !level.isLoaded(job.table.pos())) {
            job.cachedKitchen = null;
            return null;
        }
        // Rebuild the kitchen when the terminal revision changes or the cached one is 20 ticks old.
        int rev = CfbKitchenRefresh.revision(terminal);
        long now = level.getGameTime();
        // The null check triggers the first build, since now minus Long.MIN_VALUE wraps negative.
        // Example: cached at 100, reused at 119, rebuilt at 120.
        if (job.cachedKitchen == null || job.cachedRev != rev || now - job.cachedAt >= 20L) {
            job.cachedKitchen = new KitchenImpl(level, job.table.pos());
            job.cachedRev = rev;
            job.cachedAt = now;
        }
        return job.cachedKitchen;
    }

    /**
     * Table position of the given or open kitchen, in the player's current dimension; player must
     * be non-null.
     */
    private static GlobalPos tableOf(ServerPlayer player, KitchenImpl kitchen) {
        KitchenImpl impl = kitchen;
        if (impl == null && player.containerMenu instanceof KitchenMenu menu
                && menu.getKitchen() instanceof KitchenImpl open) {
            impl = open;
        }
        if (impl == null || player.level() == null) return null;
        BlockPos pos = CfbKitchenQueue.tablePos(impl);
        return pos == null ? null : GlobalPos.of(player.level().dimension(), pos);
    }

    private static final class PlayerJobs {
        private final ArrayDeque<Job> list = new ArrayDeque<>();
    }

    private static final class Job {
        private final ResourceLocation recipeId;
        private final boolean stack;
        private final GlobalPos table;
        private final GlobalPos terminal;
        private final int copies;
        /**
         * Requested counts per item type, summed across noteAsked calls.
         */
        private final Map<Item, Integer> queued = new HashMap<>();
        /**
         * Request counts per non-empty ingredient, indexed as ingredientIndex numbers them.
         */
        private final ArrayList<Integer> ingAsked = new ArrayList<>();
        private final ArrayList<Integer> ingFed = new ArrayList<>();
        private KitchenImpl cachedKitchen;
        private int cachedRev = Integer.MIN_VALUE;
        private long cachedAt = Long.MIN_VALUE;
        private int timeout = TIMEOUT_TICKS;
        /**
         * Starts true so the first idle pass in tryFinish queues the remaining items.
         */
        private boolean waitFace = true;
        /**
         * Set once this job's requests have gone out, which moves issuing() past it.
         */
        private boolean issued;
        /**
         * Set when the pot holds all copies; from then on processPot only waits for the containers
         * before popping.
         */
        private boolean loaded;
        private int vesselAsked;
        private int vesselFed;

        private Job(ResourceLocation recipeId, boolean stack, GlobalPos table, GlobalPos terminal, int copies) {
            this.recipeId = recipeId;
            this.stack = stack;
            this.table = table;
            this.terminal = terminal;
            // Non-positive copies count as one, so every job waits for at least one craft.
            this.copies = Math.max(1, copies);
        }
    }
}

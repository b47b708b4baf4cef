/*
 * Server-side routing that turns a kitchen recipe press into craft or replication jobs for the
 * ingredients, the Farmer's Delight vessel or the result still missing at the remote terminal
 * linked into the kitchen. The collect methods find that terminal among the kitchen's item
 * providers, work out each shortfall net of what is on hand and already in flight, and pick a
 * route for it: a bridge job from CfbNetworkCraft, a Toms job, or a complete pattern in the
 * indexer owner's library. ask only reports whether a press would be accepted, through a reply
 * packet. The queue, try and deliver entry points pass their jobs to start, which keeps one bridge
 * face, checks the stack-cycle claim and bridge locks, then posts the jobs and records the asks
 * and pulls in the kitchen helper classes. The only state held here is the cached reflective field
 * behind tablePos.
 */
package velvelin.repindex.compat.cfb;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.crafting.CraftingContext;
import net.blay09.mods.cookingforblockheads.crafting.CraftingOperation;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import velvelin.repindex.block.IdentificationIndexerBlockEntity;
import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.FallbackBridges;
import velvelin.repindex.compat.toms.TomsCrafts;
import velvelin.repindex.item.RemoteIndexerItem;
import velvelin.repindex.library.PlayerPatternLibraryData;
import velvelin.repindex.menu.RemoteIndexerMenu;
import velvelin.repindex.network.CfbKitchenCanQueueReplyPayload;

/**
 * Queues the ingredients a kitchen recipe needs on the linked remote terminal, routing each
 * ingredient through a network bridge or the indexer.
 */
public final class CfbKitchenQueue {

    /**
     * Marker put at the front of the Toms id list in the ask reply when a bridge job waits on an
     * external source, so the marker and real craft ids travel in one list.
     */
    static final String EXTERNAL_FLAG = "repindex:external_wait";

    /**
     * Static helpers only; never instantiated.
     */
    private CfbKitchenQueue() {
    }

    /**
     * Answers a press check without starting anything: jobs for one copy are collected silently,
     * and the terminal is resolved only from an open kitchen menu, so without one there is no
     * lock, no Toms id and no external flag. The reply carries the resolved table recipe id,
     * whether the press is allowed, a busy flag that also covers a stack cycle held on the
     * attached network, and the id list.
     */
    public static void ask(ServerPlayer player, ResourceLocation recipeId) {
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        // Copies fixed at 1 and messages off, so a check never prints a toast to the player.
        List<CfbNetworkCraft.Need> jobs = collectJobs(player, recipeId, false, 1, false);
        RemoteTerminalBlockEntity terminal = findAskTerminal(player);
        boolean lockBusy = lockBusy(terminal, jobs);
        List<String> toms = tomsAvailable(player, terminal, recipeId);
        // Index 0 keeps the marker ahead of the Toms ids; tomsAvailable returns a fresh ArrayList,
        // so the insert is permitted.
        if (externalWait(player, terminal, recipeId, jobs)) {
            toms.add(0, EXTERNAL_FLAG);
        }
        // A press is allowed only when no lock is busy and either some job was found or every
        // ingredient is already covered; for example, no jobs plus all ingredients on hand still
        // gives allowed.
        boolean allowed = !lockBusy && (!jobs.isEmpty() || ingredientsCovered(player, recipeId, false));
        PacketDistributor.sendToPlayer(player,
                new CfbKitchenCanQueueReplyPayload(recipeId, allowed, lockBusy || CfbKitchenStackCycle.busy(player, attachedNetwork(player)), toms));
    }

    /**
     * The full press: messages are on, copies come from the stack cycle, and start runs with dump
     * off, so bridge-crafted jobs are pulled toward the kitchen.
     */
    public static void queue(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        start(player, collectJobs(player, recipeId, true, CfbKitchenStackCycle.copies(stack, player, recipeId), false), recipeId, stack, false);
    }

    /** Queues the Farmer's Delight vessel this recipe still needs. */
    public static boolean tryQueueVessel(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        // Prefers the kitchen of the open menu and falls back to the one CfbKitchenFinish tracks
        // for the player.
        Kitchen kitchen = player != null && player.containerMenu instanceof KitchenMenu menu
                ? menu.getKitchen() : CfbKitchenFinish.kitchen(player);
        return tryQueueVessel(player, recipeId, stack, kitchen);
    }

    /**
     * Returns true when a vessel job was started or a vessel shortfall remains afterwards, and
     * false when there is no player, recipe, kitchen, loaded Farmer's Delight, vessel, usable
     * terminal or shortfall. Callers can read true as the vessel still being dealt with.
     */
    public static boolean tryQueueVessel(ServerPlayer player, ResourceLocation recipeId, boolean stack,
            Kitchen kitchen) {
        if (player == null || recipeId == null || kitchen == null) {
            return false;
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null || !ModList.get().isLoaded("farmersdelight")) {
            return false;
        }
        ItemStack vessel = CfbKitchenPotContainers.of(holder.value());
        if (vessel.isEmpty()) {
            return false;
        }
        RemoteTerminalBlockEntity terminal = findTerminal(player, kitchen);
        if (terminal == null || !usable(player, terminal) || !canUse(player, terminal)) {
            return false;
        }
        int copies = CfbKitchenStackCycle.copies(stack, player, recipeId);
        // Shortfall is computed for the same copies count the press uses, capped by the vessels
        // left to ask for.
        int shortfall = vesselNeed(player, kitchen, terminal, holder.value(), copies);
        if (shortfall <= 0) {
            return false;
        }
        // Library lookups go through the owner of the bound indexer when it has one; otherwise
        // data stays null and pickJob can only return a network route.
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(player.server, terminal.bind());
        UUID owner = player.getUUID();
        PlayerPatternLibraryData data = null;
        if (indexer != null && indexer.getOwner() != null) {
            owner = indexer.getOwner();
            data = PlayerPatternLibraryData.get(player.server, owner);
        }
        CfbNetworkCraft.Need job = pickJob(terminal, Ingredient.of(vessel), data, owner, shortfall);
        if (job == null) {
            // Without a route the result is recomputed, so a vessel that is still short reports
            // true even though nothing was queued.
            return vesselNeed(player, kitchen, terminal, holder.value(), copies) > 0;
        }
        // Dump and pull are both off, so the vessel job is posted but not registered as a wanted
        // pull.
        if (start(player, List.of(job), recipeId, stack, false, false)) {
            return true;
        }
        return vesselNeed(player, kitchen, terminal, holder.value(), copies) > 0;
    }

    /** Queues the recipe's ingredients when any job is found for them. */
    public static boolean tryQueue(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        // Silent variant of queue that also covers all ingredients rather than only those the
        // crafting operation reports missing; false when nothing routes.
        List<CfbNetworkCraft.Need> jobs = collectJobs(player, recipeId, false, CfbKitchenStackCycle.copies(stack, player, recipeId), false);
        if (jobs.isEmpty()) {
            return false;
        }
        return start(player, jobs, recipeId, stack, false);
    }

    /**
     * True only when the recipe has at least one ingredient besides empty slots and the vessel,
     * and none of those ingredients is short at the terminal. A recipe whose only ingredient is
     * its vessel therefore returns false. Uses needed, not the pot-aware neededPot, so
     * reservations are not subtracted here.
     */
    static boolean ingredientsCovered(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        if (player == null || recipeId == null) {
            return false;
        }
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        Kitchen kitchen =
                player.containerMenu instanceof KitchenMenu menu ? menu.getKitchen() : CfbKitchenFinish.kitchen(player);
        if (kitchen == null) {
            return false;
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            return false;
        }
        RemoteTerminalBlockEntity terminal = findTerminal(player, kitchen);
        if (terminal == null || !usable(player, terminal) || !canUse(player, terminal)) {
            return false;
        }
        // The vessel is left empty when Farmer's Delight is absent, so no ingredient is skipped as
        // the vessel then.
        ItemStack vessel = ModList.get().isLoaded("farmersdelight") ? CfbKitchenPotContainers.of(holder.value()) : ItemStack.EMPTY;
        int copies = CfbKitchenStackCycle.copies(stack, player, recipeId);
        boolean any = false;
        for (Ingredient ingredient : holder.value().getIngredients()) {
            // The && binds tighter than ||: empty slots are skipped, and slots the vessel
            // satisfies are skipped only when a vessel exists, since vessels are counted
            // separately.
            if (ingredient.isEmpty() || !vessel.isEmpty() && ingredient.test(vessel)) {
                continue;
            }
            any = true;
            if (needed(terminal, ingredient, copies) > 0) {
                return false;
            }
        }
        return any;
    }

    /**
     * Remaining mode limits non-pot recipes to ingredients the crafting operation reports missing.
     * Start is called with pull off, and the press is refused when the bridge lock is busy.
     */
    static boolean tryQueueIngredients(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        List<CfbNetworkCraft.Need> jobs = collectJobs(player, recipeId, false, CfbKitchenStackCycle.copies(stack, player, recipeId), true);
        if (jobs.isEmpty()) {
            return false;
        }
        // Open menu first, then the terminal CfbKitchenFinish holds for the player; a null
        // terminal makes lockBusy return false.
        RemoteTerminalBlockEntity terminal = player != null && player.containerMenu instanceof KitchenMenu menu
                ? findTerminal(player, menu) : CfbKitchenFinish.terminal(player);
        if (lockBusy(terminal, jobs)) {
            return false;
        }
        return start(player, jobs, recipeId, stack, false, false);
    }

    /**
     * Unlike tryQueueIngredients, an empty job list returns true here: nothing left to queue is
     * treated as done. Jobs that are started keep the default pull.
     */
    static boolean tryQueueRemaining(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        List<CfbNetworkCraft.Need> jobs = collectJobs(player, recipeId, false, CfbKitchenStackCycle.copies(stack, player, recipeId), true);
        if (jobs.isEmpty()) {
            return true;
        }
        RemoteTerminalBlockEntity terminal = player != null && player.containerMenu instanceof KitchenMenu menu
                ? findTerminal(player, menu) : CfbKitchenFinish.terminal(player);
        if (lockBusy(terminal, jobs)) {
            return false;
        }
        return start(player, jobs, recipeId, stack, false);
    }

    /**
     * Queues the recipe's result itself in dump mode, so nothing is pulled per job and the result
     * is instead registered as wanted at the terminal.
     */
    public static void deliver(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        start(player, collectOutput(player, recipeId, true, CfbKitchenStackCycle.copies(stack, player, recipeId)), recipeId, stack, true);
    }

    /**
     * Silent variant of deliver; false when no output job is found.
     */
    public static boolean tryDeliver(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        List<CfbNetworkCraft.Need> jobs = collectOutput(player, recipeId, false, CfbKitchenStackCycle.copies(stack, player, recipeId));
        if (jobs.isEmpty()) {
            return false;
        }
        return start(player, jobs, recipeId, stack, true);
    }

    /**
     * Runs a routed set of jobs under one press. In dump mode the output is delivered to the
     * terminal; otherwise network-crafted jobs are pulled to the kitchen.
     */
    private static boolean start(ServerPlayer player, List<CfbNetworkCraft.Need> jobs, ResourceLocation recipeId,
            boolean stack, boolean dump) {
        // Pull defaults to the opposite of dump: ingredient presses pull, output deliveries do
        // not.
        return start(player, jobs, recipeId, stack, dump, !dump);
    }

    /**
     * The order of checks matters: indexer jobs are dropped first when the indexer cannot take
     * them, then jobs are narrowed to one face, and the stack claim and lock are checked on that
     * narrowed set before anything is posted. Returns false with a toast on each refusal, and
     * false when nothing was started.
     */
    private static boolean start(ServerPlayer player, List<CfbNetworkCraft.Need> jobs, ResourceLocation recipeId,
            boolean stack, boolean dump, boolean pull) {
        if (jobs.isEmpty()) {
            return false;
        }
        KitchenMenu menu = player.containerMenu instanceof KitchenMenu open ? open : null;
        // Same terminal resolution as the try methods: open menu first, else the one
        // CfbKitchenFinish tracks.
        RemoteTerminalBlockEntity terminal = menu != null ? findTerminal(player, menu) : CfbKitchenFinish.terminal(player);
        if (terminal == null || !canUse(player, terminal)) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.no_terminal"), true);
            return false;
        }
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(player.server, terminal.bind());
        MatterNetwork network = indexer == null ? null : indexer.getAttachedNetwork();
        // Indexer jobs need an indexer on a server level with an attached network; otherwise they
        // are removed and the press continues with the rest, or stops when nothing remains.
        if (hasIndexer(jobs) && (indexer == null || !(indexer.getLevel() instanceof ServerLevel) || network == null)) {
            jobs = withoutIndexer(jobs);
            if (jobs.isEmpty()) {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
                return false;
            }
        }
        // Example: jobs AE2 flour, RS bowl and TOMS salt with bowl as the vessel give face RS, and
        // keepFace leaves RS bowl and TOMS salt.
        FallbackBridges.Face face = preferVesselFace(jobs, player, menu);
        jobs = keepFace(jobs, face);
        if (jobs.isEmpty()) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
            return false;
        }
        // A stack press needs the stack cycle for this network, either already owned or newly
        // claimed; network may be null here when the indexer is absent.
        if (stack && !CfbKitchenStackCycle.owned(player) && !CfbKitchenStackCycle.claim(player, network)) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.stack.busy"), true);
            return false;
        }
        // Checked after narrowing, so only the chosen face and the pending crafts of the other
        // bridges decide the lock.
        if (lockBusy(terminal, jobs)) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.busy"), true);
            return false;
        }
        int started = 0;
        List<String> posted = new ArrayList<>();
        boolean indexed = false;
        boolean external = false;
        ItemStack dumpStack = ItemStack.EMPTY;
        for (CfbNetworkCraft.Need job : jobs) {
            // The first job's item, at count 1, stands for the delivered result in dump mode.
            if (dump && dumpStack.isEmpty()) {
                dumpStack = job.stack().copyWithCount(1);
            }
            if (job.kind() == CfbNetworkCraft.Kind.INDEXER) {
                // Re-checks the indexer, because the earlier filter only ran when indexer jobs
                // existed; a job that still cannot run here is skipped without counting.
                if (indexer != null && network != null && indexer.getLevel() instanceof ServerLevel level) {
                    int amount = job.amount();
                    // MULTIPLE mode is used when more than one unit is asked; the terminal's
                    // position is the task source, which inFlight later uses to match tasks to
                    // this terminal.
                    ReplicationTask task = new ReplicationTask(job.stack(), amount,
                            amount > 1 ? IReplicationTask.Mode.MULTIPLE : IReplicationTask.Mode.SINGLE,
                            terminal.getBlockPos(), false);
                    String taskId = task.getUuid().toString();
                    // Inserting into the pending map and then notifying the network posts the
                    // task; its id is kept for the stack cycle.
                    network.getTaskManager().getPendingTasks().put(taskId, task);
                    network.onTaskValueChanged(task, level);
                    posted.add(taskId);
                    started += amount;
                    indexed = true;
                    CfbKitchenFinish.noteAsked(player, job.stack(), amount);
                }
                continue;
            }
            if ((job.kind() == CfbNetworkCraft.Kind.AE2 || job.kind() == CfbNetworkCraft.Kind.RS)
                    && CfbKitchenTake.external(terminal, job.stack())) {
                external = true;
            }
            // Example: an AE2 job of 4 for which enqueue reports 0 still adds 4 to started; other
            // kinds add only what enqueue returned.
            int added = CfbNetworkCraft.enqueue(player, terminal, job);
            if (added <= 0 && (job.kind() == CfbNetworkCraft.Kind.AE2 || job.kind() == CfbNetworkCraft.Kind.RS)) {
                added = job.amount();
            }
            started += added;
            // With pull on, a bridge job's result is registered as wanted at the terminal unless
            // CfbKitchenTake says to wait for the network.
            if (pull && (job.kind() == CfbNetworkCraft.Kind.AE2 || job.kind() == CfbNetworkCraft.Kind.RS)
                    && !CfbKitchenTake.waitForNetwork(job.stack())) {
                CfbKitchenDeliver.want(terminal, job.stack(), job.amount());
            }
            // Records what was asked, falling back to the job amount when nothing was reported
            // added.
            CfbKitchenFinish.noteAsked(player, job.stack(), added > 0 ? added : job.amount());
        }
        // Face is null only when no job has a bridge face, for example Toms-only jobs; indexed
        // then decides whether the indexer face is held.
        if (face != null) {
            FallbackBridges.hold(terminal, face);
        } else if (indexed) {
            FallbackBridges.hold(terminal, FallbackBridges.Face.INDEXER);
        }
        // Dump wants the total started count of the first job's item, for example 3 units for one
        // AE2 output job of 3; indexer-routed dumps skip this.
        if (dump && started > 0 && !indexed && !dumpStack.isEmpty()) {
            CfbKitchenDeliver.want(terminal, dumpStack, started);
        }
        // Runs on every press that gets this far, even when nothing was started.
        CfbKitchenDeliver.pull(terminal);
        if (stack) {
            // Hands the replication task ids to the stack cycle; the list is empty when no indexer
            // task was posted.
            CfbKitchenStackCycle.attach(player, posted);
        }
        if (started <= 0) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
            return false;
        }
        // Dump toasts pass the making count twice; queue toasts pass started units, then the
        // making count.
        Component queued = Component.translatable(dump ? "gui.repindex.cfb.craft.replicated" : "gui.repindex.cfb.queue.started",
                dump ? making(player, recipeId, stack) : started, making(player, recipeId, stack));
        if (external) {
            queued = queued.copy().append(Component.literal(" — ")).append(Component.translatable("gui.repindex.cfb.queue.external"));
        }
        player.displayClientMessage(queued, true);
        return true;
    }

    /** The recipe's output count times this press's copies, for the queue toasts. */
    private static int making(ServerPlayer player, ResourceLocation recipeId, boolean stack) {
        int copies = CfbKitchenStackCycle.copies(stack, player, recipeId);
        if (player == null || recipeId == null) {
            return copies;
        }
        RecipeHolder<?> holder = player.level().getRecipeManager()
                .byKey(CfbKitchenFeasts.tableRecipe(player.level(), recipeId)).orElse(null);
        if (holder == null) {
            return copies;
        }
        int each = holder.value().getResultItem(player.level().registryAccess()).getCount();
        return copies * Math.max(1, each);
    }

    private static boolean hasIndexer(List<CfbNetworkCraft.Need> jobs) {
        for (CfbNetworkCraft.Need job : jobs) {
            if (job.kind() == CfbNetworkCraft.Kind.INDEXER) {
                return true;
            }
        }
        return false;
    }

    /**
     * A press is refused while its bridge face is blocked on this terminal, or while the other
     * bridge still has crafts pending.
     */
    private static boolean lockBusy(RemoteTerminalBlockEntity terminal, List<CfbNetworkCraft.Need> jobs) {
        FallbackBridges.Face face = bridgeFace(jobs);
        if (terminal == null || face == null) {
            return false;
        }
        if (FallbackBridges.blocked(terminal, face)) {
            return true;
        }
        if (face != FallbackBridges.Face.AE2 && CfbAe2Craft.pending(terminal)) {
            return true;
        }
        return face != FallbackBridges.Face.RS && CfbRsCraft.pending(terminal);
    }

    /** The bridge taking this press's jobs: AE2 first, then RS, then the indexer. */
    private static FallbackBridges.Face bridgeFace(List<CfbNetworkCraft.Need> jobs) {
        boolean ae2 = false;
        boolean rs = false;
        boolean indexer = false;
        for (CfbNetworkCraft.Need job : jobs) {
            if (job.kind() == CfbNetworkCraft.Kind.AE2) {
                ae2 = true;
            } else if (job.kind() == CfbNetworkCraft.Kind.RS) {
                rs = true;
            } else if (job.kind() == CfbNetworkCraft.Kind.INDEXER) {
                indexer = true;
            }
        }
        if (ae2) {
            return FallbackBridges.Face.AE2;
        }
        if (rs) {
            return FallbackBridges.Face.RS;
        }
        return indexer ? FallbackBridges.Face.INDEXER : null;
    }

    /** Keeps the jobs routed through the given face, plus any Toms jobs. */
    private static List<CfbNetworkCraft.Need> keepFace(List<CfbNetworkCraft.Need> jobs, FallbackBridges.Face face) {
        if (face == null) {
            return jobs;
        }
        List<CfbNetworkCraft.Need> kept = new ArrayList<>();
        for (CfbNetworkCraft.Need job : jobs) {
            if (job.kind() == CfbNetworkCraft.Kind.TOMS || faceOf(job) == face) {
                kept.add(job);
            }
        }
        return kept;
    }

    /**
     * Routes by the face of the job supplying the recipe's vessel, when there is one; otherwise
     * by the jobs' bridge face.
     */
    private static FallbackBridges.Face preferVesselFace(List<CfbNetworkCraft.Need> jobs, ServerPlayer player,
            KitchenMenu menu) {
        ItemStack vessel = potVessel(player, menu);
        if (vessel.isEmpty()) {
            vessel = potVessel(player, CfbKitchenFinish.recipeId(player));
        }
        if (!vessel.isEmpty()) {
            for (CfbNetworkCraft.Need job : jobs) {
                if (sameItem(job.stack(), vessel) && faceOf(job) != null) {
                    return faceOf(job);
                }
            }
        }
        return bridgeFace(jobs);
    }

    /**
     * Empty when there is no menu, no selected recipe, or Farmer's Delight is absent.
     */
    private static ItemStack potVessel(ServerPlayer player, KitchenMenu menu) {
        if (player == null || menu == null || !ModList.get().isLoaded("farmersdelight")) {
            return ItemStack.EMPTY;
        }
        RecipeWithStatus selected = menu.getSelectedRecipe();
        if (selected == null) {
            return ItemStack.EMPTY;
        }
        RecipeHolder<?> holder = selected.recipe(player);
        return holder == null ? ItemStack.EMPTY : CfbKitchenPotContainers.of(holder.value());
    }

    /**
     * Same lookup keyed by recipe id, used when no menu is open.
     */
    private static ItemStack potVessel(ServerPlayer player, ResourceLocation recipeId) {
        if (player == null || recipeId == null || !ModList.get().isLoaded("farmersdelight")) {
            return ItemStack.EMPTY;
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        return holder == null ? ItemStack.EMPTY : CfbKitchenPotContainers.of(holder.value());
    }

    /**
     * Compares items only; counts and components are ignored, and either side empty or null gives
     * false.
     */
    private static boolean sameItem(ItemStack left, ItemStack right) {
        return left != null && right != null && !left.isEmpty() && !right.isEmpty()
                && left.is(right.getItem());
    }

    /**
     * Toms jobs have no face, so they never decide routing or a lock.
     */
    private static FallbackBridges.Face faceOf(CfbNetworkCraft.Need job) {
        return switch (job.kind()) {
            case AE2 -> FallbackBridges.Face.AE2;
            case RS -> FallbackBridges.Face.RS;
            case INDEXER -> FallbackBridges.Face.INDEXER;
            case TOMS -> null;
        };
    }

    /**
     * Returns a new list, leaving the caller's list unchanged.
     */
    private static List<CfbNetworkCraft.Need> withoutIndexer(List<CfbNetworkCraft.Need> jobs) {
        List<CfbNetworkCraft.Need> kept = new ArrayList<>();
        for (CfbNetworkCraft.Need job : jobs) {
            if (job.kind() != CfbNetworkCraft.Kind.INDEXER) {
                kept.add(job);
            }
        }
        return kept;
    }

    /** Only resolves a terminal from an open kitchen menu. */
    private static RemoteTerminalBlockEntity findAskTerminal(ServerPlayer player) {
        if (player == null || !(player.containerMenu instanceof KitchenMenu menu)) {
            return null;
        }
        return findTerminal(player, menu);
    }

    /** The network of the indexer bound to the terminal on this player's kitchen. */
    static MatterNetwork attachedNetwork(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        RemoteTerminalBlockEntity terminal = player.containerMenu instanceof KitchenMenu menu
                ? findTerminal(player, menu) : CfbKitchenFinish.terminal(player);
        if (terminal == null) {
            return null;
        }
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(player.server, terminal.bind());
        return indexer == null ? null : indexer.getAttachedNetwork();
    }

    /** Indexer-bound ingredient counts. */
    public static Map<Item, Integer> collectNeeds(ServerPlayer player, ResourceLocation recipeId,
            boolean message, int copies) {
        Map<Item, Integer> needs = new HashMap<>();
        for (CfbNetworkCraft.Need job : collectJobs(player, recipeId, message, copies, false)) {
            if (job.kind() == CfbNetworkCraft.Kind.INDEXER) {
                needs.merge(job.stack().getItem(), job.amount(), Integer::sum);
            }
        }
        return needs;
    }

    /** Routed jobs (kind + one stack) for the exact ingredients this recipe needs. */
    static List<CfbNetworkCraft.Need> collectJobs(ServerPlayer player, ResourceLocation recipeId,
            boolean message, int copies, boolean remaining) {
        if (player == null || recipeId == null) {
            return List.of();
        }
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        Kitchen kitchen =
                player.containerMenu instanceof KitchenMenu menu ? menu.getKitchen() : CfbKitchenFinish.kitchen(player);
        if (kitchen == null) {
            return List.of();
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            if (message) {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.no_recipe"), true);
            }
            return List.of();
        }
        @SuppressWarnings("unchecked")
        RecipeHolder<Recipe<?>> recipe = (RecipeHolder<Recipe<?>>) holder;

        RemoteTerminalBlockEntity terminal = findTerminal(player, kitchen);
        if (terminal == null || !usable(player, terminal)) {
            if (message) {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.no_terminal"), true);
            }
            return List.of();
        }
        if (!canUse(player, terminal)) {
            if (message) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_terminal.unauthorized"), true);
            }
            return List.of();
        }
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(player.server, terminal.bind());
        UUID owner = player.getUUID();
        PlayerPatternLibraryData data = null;
        if (indexer != null && indexer.getOwner() != null) {
            owner = indexer.getOwner();
            data = PlayerPatternLibraryData.get(player.server, owner);
        }
        CraftingContext context = new CraftingContext(kitchen, player);
        CraftingOperation operation = context.createOperation(recipe).prepare();
        // At least one unit per ingredient is asked, so copies of 0 behave as 1, while the raw
        // copies still reach the vessel count.
        int each = Math.max(1, copies);
        return collectIngredientJobs(player, recipe, context, operation, terminal, data, owner, each, copies, message, remaining);
    }

    /** One job for the recipe's result, from the open kitchen menu's terminal. */
    private static List<CfbNetworkCraft.Need> collectOutput(ServerPlayer player, ResourceLocation recipeId,
            boolean message, int copies) {
        if (player == null || recipeId == null || !(player.containerMenu instanceof KitchenMenu menu)) {
            return List.of();
        }
        recipeId = CfbKitchenFeasts.tableRecipe(player.level(), recipeId);
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            if (message) {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.no_recipe"), true);
            }
            return List.of();
        }
        RemoteTerminalBlockEntity terminal = findTerminal(player, menu);
        if (terminal == null || !usable(player, terminal)) {
            if (message) {
                player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.no_terminal"), true);
            }
            return List.of();
        }
        if (!canUse(player, terminal)) {
            if (message) {
                player.displayClientMessage(Component.translatable("item.repindex.remote_terminal.unauthorized"), true);
            }
            return List.of();
        }
        IdentificationIndexerBlockEntity indexer = RemoteIndexerMenu.peek(player.server, terminal.bind());
        UUID owner = player.getUUID();
        PlayerPatternLibraryData data = null;
        if (indexer != null && indexer.getOwner() != null) {
            owner = indexer.getOwner();
            data = PlayerPatternLibraryData.get(player.server, owner);
        }
        ItemStack result = holder.value().getResultItem(player.level().registryAccess());
        CfbNetworkCraft.Need output = result.isEmpty() ? null
                : pickJob(terminal, Ingredient.of(result), data, owner, Math.max(1, copies));
        if (output == null && message) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
        }
        return output == null ? List.of() : List.of(output);
    }

    /**
     * Walks each ingredient slot, skipping empty slots and the vessel, and routes its shortfall.
     * Pot recipes use neededPot, others needed. When a missing ingredient cannot be routed on a
     * single-copy press, the whole press returns empty; otherwise unroutable slots are skipped.
     * Jobs of the same kind and item are merged, then the vessel shortfall is added.
     */
    private static List<CfbNetworkCraft.Need> collectIngredientJobs(ServerPlayer player, RecipeHolder<Recipe<?>> recipe,
            CraftingContext context,
            CraftingOperation operation,
            RemoteTerminalBlockEntity terminal, PlayerPatternLibraryData data, UUID owner,
            int each, int copies, boolean message, boolean remaining) {
        List<CfbNetworkCraft.Need> jobs = new ArrayList<>();
        ItemStack vessel = ModList.get().isLoaded("farmersdelight") ? CfbKitchenPotContainers.of(recipe.value()) : ItemStack.EMPTY;
        // A recipe counts as a pot recipe when it has a vessel or CfbKitchenPotContainers marks it
        // as one, the latter only with Farmer's Delight loaded.
        boolean pot = !vessel.isEmpty()
                || ModList.get().isLoaded("farmersdelight") && CfbKitchenPotContainers.isPot(recipe.value());
        for (Ingredient ingredient : recipe.value().getIngredients()) {
                if (ingredient.isEmpty() || !vessel.isEmpty() && ingredient.test(vessel)) {
                    continue;
                }
                // Remaining mode skips ingredients the operation already has, but only for non-pot
                // recipes; pot recipes always count against the terminal.
                if (remaining && !pot && !missing(operation, ingredient)) {
                    continue;
                }
                // Each slot is computed on its own; two flour slots with each 1 and nothing on
                // hand give two jobs of 1, which merge into one job of 2.
                int need = pot ? neededPot(player, terminal, ingredient, each) : needed(terminal, ingredient, each);
                if (need <= 0) {
                    continue;
                }
                CfbNetworkCraft.Need job = pickJob(terminal, ingredient, data, owner, need);
                if (job == null) {
                    if (each <= 1 && missing(operation, ingredient)) {
                        if (message) {
                            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
                        }
                        return List.of();
                    }
                    continue;
                }
                merge(jobs, job);
        }
        KitchenMenu activeMenu = player.containerMenu instanceof KitchenMenu menu ? menu : null;
        Kitchen activeKitchen = activeMenu != null ? activeMenu.getKitchen() : CfbKitchenFinish.kitchen(player);
        // The vessel count uses the open menu's kitchen or the tracked one and the raw copies.
        addPotContainer(jobs, recipe.value(), player, activeKitchen, terminal, data, owner, copies);
        if (jobs.isEmpty() && message) {
            player.displayClientMessage(Component.translatable("gui.repindex.cfb.queue.nothing"), true);
        }
        return jobs;
    }

    /** Units of an ingredient still missing after what is on hand and already on the way. */
    private static int needed(RemoteTerminalBlockEntity terminal, Ingredient ingredient, int copies) {
        int have = CfbKitchenTake.have(terminal, ingredient);
        int flight = 0;
        for (ItemStack stack : ingredient.getItems()) {
            if (!stack.isEmpty()) {
                flight = Math.max(flight, inFlight(terminal, stack));
            }
        }
        return Math.max(0, copies - have - flight);
    }

    /**
     * Like needed, but capped by the asks left for this ingredient and net of the units
     * already reserved for the player.
     */
    private static int neededPot(ServerPlayer player, RemoteTerminalBlockEntity terminal, Ingredient ingredient,
            int copies) {
        int left = CfbKitchenFinish.ingAskLeft(player, ingredient, copies);
        if (left <= 0) {
            return 0;
        }
        int have = CfbKitchenTake.have(terminal, ingredient);
        int flight = 0;
        for (ItemStack stack : ingredient.getItems()) {
            if (!stack.isEmpty()) {
                flight = Math.max(flight, inFlight(terminal, stack));
            }
        }
        int free = Math.max(0, have + flight - CfbKitchenFinish.reserved(player, ingredient));
        return Math.min(left, Math.max(0, copies - free));
    }

    /**
     * A null operation counts every ingredient as missing.
     */
    private static boolean missing(CraftingOperation operation, Ingredient ingredient) {
        if (operation == null) {
            return true;
        }
        for (Ingredient missing : operation.getMissingIngredients()) {
            if (sameIngredient(missing, ingredient)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two ingredients match when any non-empty item of the left one is accepted by the right one,
     * or when they are the same instance.
     */
    private static boolean sameIngredient(Ingredient left, Ingredient right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.isEmpty() || right.isEmpty()) {
            return false;
        }
        for (ItemStack stack : left.getItems()) {
            if (!stack.isEmpty() && right.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First checks whether any bridge job's item comes from an external source, then whether any
     * ranked option of any recipe ingredient is external and already being requested at the
     * terminal. Null jobs skip the first pass.
     */
    private static boolean externalWait(ServerPlayer player, RemoteTerminalBlockEntity terminal,
            ResourceLocation recipeId, List<CfbNetworkCraft.Need> jobs) {
        if (jobs != null) {
            for (CfbNetworkCraft.Need job : jobs) {
                if ((job.kind() == CfbNetworkCraft.Kind.AE2 || job.kind() == CfbNetworkCraft.Kind.RS)
                        && CfbKitchenTake.external(terminal, job.stack())) {
                    return true;
                }
            }
        }
        if (terminal == null || recipeId == null || player == null) {
            return false;
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            return false;
        }
        for (Ingredient ingredient : holder.value().getIngredients()) {
            for (ItemStack stack : CfbKitchenTake.ranked(ingredient)) {
                if (!stack.isEmpty() && CfbKitchenTake.external(terminal, stack) && CfbKitchenTake.requesting(terminal, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The linked set drops ids repeated across ingredients and keeps first-seen order; a new
     * ArrayList is returned so ask can insert its marker.
     */
    private static List<String> tomsAvailable(ServerPlayer player, RemoteTerminalBlockEntity terminal, ResourceLocation recipeId) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (terminal == null || recipeId == null || player == null) {
            return new ArrayList<>();
        }
        RecipeHolder<?> holder = player.level().getRecipeManager().byKey(recipeId).orElse(null);
        if (holder == null) {
            return new ArrayList<>();
        }
        for (Ingredient ingredient : holder.value().getIngredients()) {
            ids.addAll(TomsCrafts.availableIds(terminal, ingredient));
        }
        // The pot container's crafts are listed too.
        ItemStack container = CfbKitchenPotContainers.of(holder.value());
        if (!container.isEmpty()) {
            ids.addAll(TomsCrafts.availableIds(terminal, Ingredient.of(container)));
        }
        return new ArrayList<>(ids);
    }

    /**
     * The route for one ingredient: the terminal's network first, then an item the owner's
     * pattern library fully crafts through the indexer, else nothing.
     */
    static CfbNetworkCraft.Need pickJob(RemoteTerminalBlockEntity terminal, Ingredient ingredient,
            PlayerPatternLibraryData data, UUID owner, int amount) {
        CfbNetworkCraft.Need network = CfbNetworkCraft.pickNeed(terminal, ingredient, amount);
        if (network != null) {
            return network;
        }
        ItemStack indexed = pickIndexed(ingredient, data, owner);
        return indexed == null ? null : new CfbNetworkCraft.Need(CfbNetworkCraft.Kind.INDEXER, indexed, amount);
    }

    /**
     * Jobs match on kind plus item and components; a match is replaced by one with the summed
     * amount, otherwise the job is appended, so the list must be mutable.
     */
    private static void merge(List<CfbNetworkCraft.Need> jobs, CfbNetworkCraft.Need job) {
        for (int i = 0; i < jobs.size(); i++) {
            CfbNetworkCraft.Need existing = jobs.get(i);
            if (existing.kind() == job.kind()
                    && ItemStack.isSameItemSameComponents(existing.stack(), job.stack())) {
                jobs.set(i, new CfbNetworkCraft.Need(existing.kind(), existing.stack(),
                        existing.amount() + job.amount()));
                return;
            }
        }
        jobs.add(job);
    }

    /** Adds a job for the pot containers still missing beyond those already in the jobs. */
    private static void addPotContainer(List<CfbNetworkCraft.Need> jobs, Recipe<?> recipe, ServerPlayer player,
            Kitchen kitchen, RemoteTerminalBlockEntity terminal, PlayerPatternLibraryData data, UUID owner,
            int copies) {
        if (!ModList.get().isLoaded("farmersdelight")) {
            return;
        }
        ItemStack container = CfbKitchenPotContainers.of(recipe);
        int shortfall = vesselNeed(player, kitchen, terminal, recipe, copies);
        if (container.isEmpty() || shortfall <= 0) {
            return;
        }
        int already = 0;
        for (CfbNetworkCraft.Need job : jobs) {
            if (sameItem(job.stack(), container)) {
                already += job.amount();
            }
        }
        shortfall = Math.max(0, shortfall - already);
        if (shortfall <= 0) {
            return;
        }
        CfbNetworkCraft.Need job = pickJob(terminal, Ingredient.of(container), data, owner, shortfall);
        if (job != null) {
            merge(jobs, job);
        }
    }

    /** The vessels this press still needs, capped by the vessels left to ask for. */
    private static int vesselNeed(ServerPlayer player, Kitchen kitchen, RemoteTerminalBlockEntity terminal,
            Recipe<?> recipe, int copies) {
        ItemStack vessel = CfbKitchenPotContainers.of(recipe);
        if (vessel.isEmpty()) {
            return 0;
        }
        int left = CfbKitchenFinish.vesselLeft(player);
        if (left <= 0) {
            return 0;
        }
        int have = CfbKitchenPotContainers.occupied(player, kitchen)
                ? CfbKitchenTake.have(terminal, vessel)
                : CfbKitchenTake.have(player, kitchen, terminal, vessel, copies);
        int flight = inFlight(terminal, vessel);
        // Vessels already reserved for the player are not free for this press.
        int free = Math.max(0, have + flight - CfbKitchenFinish.reserved(player, vessel));
        return Math.min(left, Math.max(0, copies - free));
    }

    /**
     * Units of one item already on the way to this terminal: pending pulls, bridge-routed
     * crafts, and replication tasks that point at this terminal.
     */
    private static int inFlight(RemoteTerminalBlockEntity terminal, ItemStack stack) {
        if (terminal == null || stack == null || stack.isEmpty()) {
            return 0;
        }
        int pulling = CfbKitchenDeliver.wanted(terminal, stack);
        int crafting = 0;
        if (ModList.get().isLoaded("ae2")) {
            crafting += CfbAe2Craft.queued(terminal, stack);
        }
        if (ModList.get().isLoaded("refinedstorage")) {
            crafting += CfbRsCraft.queued(terminal, stack);
        }
        if (CfbKitchenTake.requesting(terminal, stack)) {
            // A pending bridge request counts as at least a full stack.
            crafting = Math.max(crafting, 64);
        }
        // A terminal not on a server level passes a null server to the lookup.
        IdentificationIndexerBlockEntity indexer =
                RemoteIndexerMenu.peek(
                        terminal.getLevel() instanceof ServerLevel serverLevel ? serverLevel.getServer() : null,
                        terminal.bind());
        MatterNetwork network = indexer == null ? null : indexer.getAttachedNetwork();
        var pending = network == null ? null : network.getTaskManager().getPendingTasks();
        if (pending != null) {
            BlockPos pos = terminal.getBlockPos();
            for (var task : pending.values()) {
                if (task == null || !pos.equals(task.getSource())) {
                    continue;
                }
                ItemStack replicating = task.getReplicatingStack();
                if (replicating != null && !replicating.isEmpty() && replicating.is(stack.getItem())) {
                    // Remaining units are clamped into int range before adding.
                    long left = Math.max(0L, task.getTotalAmount() - task.getCurrentAmount());
                    crafting += (int) Math.min(left, Integer.MAX_VALUE);
                }
            }
        }
        // Report whichever count is larger instead of adding them.
        return Math.max(pulling, crafting);
    }

    /** A complete pattern from the owner's library that matches the ingredient. */
    static ItemStack pickIndexed(Ingredient ingredient, PlayerPatternLibraryData data, UUID owner) {
        if (data == null) {
            return null;
        }
        ItemStack match = data.findComplete(owner, ingredient);
        return match.isEmpty() ? null : match;
    }

    // ---- terminal resolution -------------------------------------------------

    /** Whether this kitchen has a remote terminal the player may use. */
    public static boolean hasRemote(Player player, Kitchen kitchen) {
        return onCluster(kitchen, player) != null;
    }

    /** Owner bypass, an unowned terminal, or the terminal's own owner. */
    private static boolean canUse(Player player, RemoteTerminalBlockEntity terminal) {
        if (RemoteIndexerItem.canBypassOwner(player) || terminal.ownerUuid().isEmpty()) {
            return true;
        }
        return player.getUUID().toString().equals(terminal.ownerUuid());
    }

    /**
     * With a null player, as from findTerminal(Level, BlockPos), only the kitchen link is
     * required.
     */
    private static boolean usable(Player player, RemoteTerminalBlockEntity terminal) {
        // A linked kitchen is required; with a player, the player must also be allowed to use it.
        return (player == null || canUse(player, terminal)) && terminal.kitchenLinked();
    }

    private static RemoteTerminalBlockEntity findTerminal(ServerPlayer player, KitchenMenu menu) {
        return findTerminal(player, menu.getKitchen());
    }

    /**
     * Every findTerminal overload ends in onCluster with the player as given.
     */
    static RemoteTerminalBlockEntity findTerminal(ServerPlayer player,
            Kitchen kitchen) {
        return onCluster(kitchen, player);
    }

    static RemoteTerminalBlockEntity findTerminal(ServerPlayer player, KitchenImpl kitchen) {
        return onCluster(kitchen, player);
    }

    /** Walks the kitchen from a position, without a player or menu. */
    public static RemoteTerminalBlockEntity findTerminal(Level level, BlockPos start) {
        if (level == null || start == null) {
            return null;
        }
        return onCluster(new KitchenImpl(level, start), null);
    }

    /** A usable terminal among the kitchen's providers, preferring one the player owns. */
    private static RemoteTerminalBlockEntity onCluster(Kitchen kitchen, Player player) {
        if (kitchen == null) {
            return null;
        }
        RemoteTerminalBlockEntity best = null;
        for (KitchenItemProvider provider : kitchen.getItemProviders(null)) {
            if (provider instanceof CfbRemoteKitchenProvider remote && usable(player, remote.terminal())) {
                if (best == null || player != null && player.getUUID().toString().equals(remote.terminal().ownerUuid())) {
                    best = remote.terminal();
                }
            }
        }
        return best;
    }

    /**
     * Looked up once and reused for later reads.
     */
    private static Field tablePos;

    /** The position of the block entity that opened the kitchen, read by reflection. */
    static BlockPos tablePos(KitchenImpl kitchen) {
        try {
            if (tablePos == null) {
                tablePos = KitchenImpl.class.getDeclaredField("activatingBlockEntity");
                tablePos.setAccessible(true);
            }
            Object value = tablePos.get(kitchen);
            return value instanceof BlockEntity blockEntity ? blockEntity.getBlockPos() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Block tags that continues checks before falling back to namespace rules.
     */
    private static final TagKey<Block> KITCHEN_PROVIDERS =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "kitchen_item_providers"));

    private static final TagKey<Block> KITCHEN_CONNECTORS =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "kitchen_connectors"));
    private static final TagKey<Block> COOKING_TABLES =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "cooking_tables"));

    /** Whether a block extends the kitchen cluster; remote terminals always do. */
    static boolean continues(BlockState state, BlockEntity blockEntity) {
        if (blockEntity instanceof RemoteTerminalBlockEntity) {
            return true;
        }
        if (state.is(KITCHEN_PROVIDERS) || state.is(KITCHEN_CONNECTORS) || state.is(COOKING_TABLES)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            return false;
        }
        if ("cookingforblockheads".equals(id.getNamespace()) || "appliedcooking".equals(id.getNamespace())) {
            return true;
        }
        // Farmer's Delight cooking pots and stoves count as well.
        return "farmersdelight".equals(id.getNamespace())
                && ("cooking_pot".equals(id.getPath()) || "stove".equals(id.getPath()));
    }
}

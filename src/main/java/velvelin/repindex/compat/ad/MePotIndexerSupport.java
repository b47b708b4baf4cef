/*
 * Sources a cooking pot's ingredient units and serving containers through an AE2 grid's crafting
 * service, and holds back the pot's own loading until autocrafting has filled storage. When the
 * network lacks items, interceptLoad and interceptContainers start crafting calculations. They
 * then record a Pending entry, keyed by dimension and position, in a shared concurrent map and
 * tell the caller to wait. tick walks that map on each call, expires or drops stale entries, and
 * calls advance. advance submits finished plans and, once stock suffices, calls back into the pot
 * with the thread-local FULFILLING flag set, so the intercepts fall back to default behaviour
 * instead of queueing again.
 */
package velvelin.repindex.compat.ad;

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
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.helpers.MachineSource;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import sebastrn.applieddelight.blockentity.MECookingPotBlockEntity;

import velvelin.repindex.Repindex;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

/**
 * Applied Delight cooking-pot support backed by AE2 + the Indexer's crafting
 * service.
 */
public final class MePotIndexerSupport {

    /**
     * Checked by loaded() together with "ae2"; both must be present or tick does nothing.
     */
    public static final String APPLIED_DELIGHT_ID = "applieddelight";

    // Amount each craftable item is topped up to in the craftables view.
    private static final long DISPLAY_CRAFTABLE = 64L;
    /**
     * 300 seconds at 20 ticks each is 6000; tick drops an entry once its counter exceeds this.
     */
    private static final int TIMEOUT_TICKS = 300 * 20; // 5 min

    /**
     * Holds at most one request per pot position and dimension. The intercepts report "wait" while
     * an entry exists, and tick removes it when advance finishes or the timeout passes.
     */
    private static final Map<PendingKey, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Set to true only around the pot calls inside advance, so re-entrant intercept calls on the
     * same thread return null instead of queueing another request.
     */
    private static final ThreadLocal<Boolean> FULFILLING =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    private MePotIndexerSupport() {
    }

    public static boolean loaded() {
        return ModList.get().isLoaded(APPLIED_DELIGHT_ID) && ModList.get().isLoaded("ae2");
    }

    /** Tops up every craftable item in the counter to the display cap. */
    public static void addCraftablesToStock(IGrid grid, KeyCounter counter) {
        // Modifies the counter in place; null inputs leave it untouched.
        if (grid == null || counter == null) return;
        ICraftingService crafting = grid.getCraftingService();
        // With no crafting CPUs nothing is added, so uncraftable stock is never shown.
        if (crafting == null || crafting.getCpus().isEmpty()) return;
        for (var key : crafting.getCraftables(k -> k instanceof AEItemKey)) {
            if (!(key instanceof AEItemKey itemKey) || !crafting.isCraftable(itemKey)) continue;
            long have = counter.get(itemKey);
            // Raises only what is below the cap: 10 held gets 54 added to reach 64, while 100 held
            // stays 100.
            if (have < DISPLAY_CRAFTABLE) counter.add(itemKey, DISPLAY_CRAFTABLE - have);
        }
    }

    /**
     * Keep AD's slot model intact, but source every ingredient unit through
     * AE2/Indexer. Returns {@code 0} while a request is queued or pending,
     * {@code null} to fall back to the default behaviour.
     */
    public static Integer interceptLoad(MECookingPotBlockEntity pot, CookingPotRecipe recipe, int samplesPerTray) {
        // Null lets the pot behave normally; client-side calls and non-positive sample counts are
        // never intercepted.
        if (samplesPerTray <= 0 || pot.getLevel() == null || pot.getLevel().isClientSide) return null;
        if (FULFILLING.get()) return null;
        PendingKey key = keyOf(pot);
        // An existing entry means a request is already in flight, so the pot loads nothing this
        // time.
        if (key != null && PENDING.containsKey(key)) return 0;
        // Null when the recipe object is not one registered in the level's recipe manager.
        ResourceLocation recipeId = recipeId(pot.getLevel(), recipe);
        if (recipeId == null || key == null) return null;
        IGrid grid = MePotIndexerAccess.grid(pot);
        MEStorage storage = MePotIndexerAccess.storage(pot);
        // The same four conditions gate advance; without them the pot keeps its default behaviour.
        if (grid == null || storage == null || !pot.isConnected() || MePotIndexerAccess.accessPoint(pot) == null) return null;
        ICraftingService crafting = grid.getCraftingService();
        if (crafting == null || crafting.getCpus().isEmpty()) return null;

        // Null when an ingredient resolves to no item key, which aborts interception; an empty
        // list means storage already covers every ingredient.
        List<Need> needs = needs(recipe, samplesPerTray, storage, crafting);
        if (needs == null) return null;
        Need container = containerNeed(recipe, samplesPerTray, storage, crafting);
        // Nothing to craft for either ingredients or container, so the pot loads by itself.
        if (needs.isEmpty() && container == null) return null;
        IActionSource source = actionSource(pot);
        // One source and requester are built here and shared by every job of this request.
        ICraftingSimulationRequester requester = simulationRequester(pot, source);
        List<CraftJob> jobs = new ArrayList<>();
        for (Need need : needs) {
            CraftJob job = startJob(pot, crafting, requester, need);
            // A single ingredient job that cannot start aborts the whole request with null and
            // records no entry.
            if (job == null) return null;
            jobs.add(job);
        }
        if (container != null) {
            CraftJob job = startJob(pot, crafting, requester, container);
            // The container is optional: if its job cannot start, the ingredients are still
            // requested without it.
            if (job != null) jobs.add(job);
        }
        if (jobs.isEmpty()) return null;
        // requested is samplesPerTray, later passed to loadBatch once every job's stock is
        // present.
        PENDING.put(key, new Pending(Kind.INGREDIENTS, recipeId, samplesPerTray, jobs, 0));
        Repindex.LOGGER.info("ME Cooking Pot at {} requesting {} via AE2/Indexer", pot.getBlockPos(), recipeId);
        return 0;
    }

    /** Requests the serving container through AE2 when the network holds too few of it. */
    public static Boolean interceptContainers(MECookingPotBlockEntity pot) {
        if (pot.getLevel() == null || pot.getLevel().isClientSide) return null;
        if (FULFILLING.get()) return null;
        PendingKey key = keyOf(pot);
        // Returns TRUE while any request for this pot is pending, including an ingredient request.
        if (key != null && PENDING.containsKey(key)) return Boolean.TRUE;

        ItemStack required = MePotIndexerAccess.mealContainer(pot);
        ItemStack meal = pot.getMeal();
        ItemStack held = pot.getInventory().getStackInSlot(7);
        if (required.isEmpty() || meal.isEmpty()) return null;
        // The stack in slot 7 must be empty or the same item as the required container, otherwise
        // no top-up is attempted.
        if (!held.isEmpty() && !ItemStack.isSameItem(held, required)) return null;
        // Capped by the container's stack size and the meal count, minus what is held: with a cap
        // of 64, a meal of 10 and 3 held, wanted is 7.
        int wanted = Math.min(required.getMaxStackSize(), meal.getCount()) - held.getCount();
        if (wanted <= 0 || key == null) return null;
        IGrid grid = MePotIndexerAccess.grid(pot);
        MEStorage storage = MePotIndexerAccess.storage(pot);
        if (grid == null || storage == null || !pot.isConnected() || MePotIndexerAccess.accessPoint(pot) == null) return null;
        AEItemKey itemKey = AEItemKey.of(required);
        if (itemKey == null) return null;
        long have = storage.getAvailableStacks().get(itemKey);
        // The network already holds enough, so the pot's own container request can proceed.
        if (have >= wanted) return null;
        ICraftingService crafting = grid.getCraftingService();
        if (crafting == null || crafting.getCpus().isEmpty()) return null;
        // With wanted 7 and 2 in storage, 5 are crafted.
        long missing = wanted - have;
        AEItemKey craftKey = craftableKey(crafting, itemKey);
        List<CraftJob> jobs = new ArrayList<>();
        // If the grid is already crafting this item, the job is recorded as already running, with
        // no future, so advance only waits for stock.
        if (crafting.isRequesting(itemKey) && have < wanted) {
            jobs.add(new CraftJob(itemKey, missing, wanted, null, true));
        } else if (craftKey != null) {
            IActionSource source = actionSource(pot);
            // craftKey may be a fuzzy match rather than the exact container key.
            Future<ICraftingPlan> future = crafting.beginCraftingCalculation(pot.getLevel(),
                    simulationRequester(pot, source), craftKey, missing,
                    CalculationStrategy.REPORT_MISSING_ITEMS);
            jobs.add(new CraftJob(craftKey, missing, wanted, future, false));
        } else {
            return null;
        }
        // requested is the wanted count, which advance compares with the stored container amount
        // before calling the pot.
        PENDING.put(key, new Pending(Kind.CONTAINERS, null, wanted, jobs, 0));
        Repindex.LOGGER.info("ME Cooking Pot at {} requesting serving container {} via AE2/Indexer",
                pot.getBlockPos(), itemKey);
        return Boolean.TRUE;
    }

    public static void tick(MinecraftServer server) {
        if (!loaded() || PENDING.isEmpty()) return;
        Iterator<Map.Entry<PendingKey, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PendingKey, Pending> entry = it.next();
            Pending pending = entry.getValue();
            // The counter grows before the check, so an entry survives 6000 calls and is removed
            // on the 6001st.
            pending.ticks++;
            if (pending.ticks > TIMEOUT_TICKS) {
                Repindex.LOGGER.warn("ME Cooking Pot AE2 request timed out: {}",
                        pending.kind == Kind.CONTAINERS ? "serving container" : pending.recipeId);
                it.remove();
                continue;
            }
            ServerLevel level = server.getLevel(entry.getKey().dimension);
            // The dimension is not loaded, or the block at the position is no longer a pot, so the
            // request is dropped.
            if (level == null || !(level.getBlockEntity(entry.getKey().pos) instanceof MECookingPotBlockEntity pot)) {
                it.remove();
                continue;
            }
            // advance returns true only when the request is finished or can no longer be
            // completed.
            if (advance(pot, pending)) it.remove();
        }
    }

    public static void clear() {
        // Only empties the map; it does nothing else to crafting already handed to the grid.
        PENDING.clear();
    }

    public static boolean hasPending() {
        return !PENDING.isEmpty();
    }

    /**
     * Returns false to keep waiting. A disconnected pot keeps its entry, and the wait still counts
     * toward the timeout.
     */
    private static boolean advance(MECookingPotBlockEntity pot, Pending pending) {
        IGrid grid = MePotIndexerAccess.grid(pot);
        MEStorage storage = MePotIndexerAccess.storage(pot);
        if (grid == null || storage == null || !pot.isConnected() || MePotIndexerAccess.accessPoint(pot) == null) {
            return false;
        }
        ICraftingService crafting = grid.getCraftingService();
        if (crafting == null) return false;
        IActionSource source = actionSource(pot);
        // Each branch that acts returns false, so at most one job moves one step per call. A job
        // is only reached once every earlier job is covered by stock, even if its own calculation
        // finished sooner.
        for (CraftJob job : pending.jobs) {
            // Once the stock covers what the pot needs of the job's item, it is marked submitted. If
            // that stock later drops, the job waits and never starts a new calculation.
            if (stored(storage, job.key) >= job.needed) {
                job.submitted = true;
                continue;
            }
            // Jobs already submitted or running, or any other active request for the key, only
            // wait for stock.
            if (job.submitted || job.alreadyRunning || crafting.isRequesting(job.key)) return false;
            // Restarts the calculation after a plan was dropped, then waits for a later call.
            if (job.future == null) {
                job.future = crafting.beginCraftingCalculation(pot.getLevel(),
                        simulationRequester(pot, source), job.key, job.amount,
                        CalculationStrategy.REPORT_MISSING_ITEMS);
                return false;
            }
            if (!job.future.isDone()) return false;
            try {
                ICraftingPlan plan = job.future.get();
                // A plan with missing items is discarded and recalculated on a later call.
                if (plan == null || !plan.missingItems().isEmpty()) {
                    job.future = null;
                    return false;
                }
                ICraftingSubmitResult result = crafting.submitJob(plan, null, null, false, source);
                if (result == null || !result.successful()) {
                    // Transient failures keep the plan and are retried on a later tick.
                    if (retryable(result)) return false;
                    Repindex.LOGGER.warn("ME Cooking Pot AE2 submit failed for {} ({})",
                            job.key, result == null ? "null" : result.errorCode());
                    // Non-retryable errors drop the plan so that the next call recalculates it.
                    job.future = null;
                    return false;
                }
                // From here on the job only waits for its stock to reach needed.
                job.submitted = true;
                return false;
            } catch (Exception e) {
                // Failures of the future, such as an exception during calculation, also reset it
                // for recalculation.
                Repindex.LOGGER.warn("ME Cooking Pot AE2 calculate failed for {}", job.key, e);
                job.future = null;
                return false;
            }
        }

        if (pending.kind == Kind.CONTAINERS) {
            ItemStack required = MePotIndexerAccess.mealContainer(pot);
            AEItemKey containerKey = AEItemKey.of(required);
            // Waits until stored containers, variants included, reach the requested count; a
            // container with no key waits until the timeout.
            if (containerKey == null || stored(storage, containerKey) < pending.requested) return false;
            FULFILLING.set(true);
            try {
                // Runs with FULFILLING set, so interceptContainers returns null and the pot's
                // default container request proceeds.
                pot.requestContainers();
            } finally {
                FULFILLING.set(false);
            }
            return true;
        }

        for (CraftJob job : pending.jobs) {
            // Every job's full needed amount must be present before the batch is loaded.
            if (stored(storage, job.key) < job.needed) return false;
        }
        CookingPotRecipe recipe = recipeOf(pot.getLevel(), pending.recipeId);
        // The recipe no longer exists, so the entry is dropped without loading.
        if (recipe == null) return true;
        FULFILLING.set(true);
        try {
            int loaded = pot.loadBatch(recipe, pending.requested);
            // Nothing was loaded, so the entry stays and loading is retried on a later call.
            if (loaded <= 0) return false;
            pot.selectRecipe(pending.recipeId, loaded);
        } finally {
            FULFILLING.set(false);
        }
        return true;
    }

    private static boolean retryable(ICraftingSubmitResult result) {
        // A null result and the listed CPU or plan errors count as transient: the plan is kept and
        // submitted again on the next call.
        if (result == null) return true;
        return result.errorCode() == CraftingSubmitErrorCode.CPU_BUSY
                || result.errorCode() == CraftingSubmitErrorCode.NO_CPU_FOUND
                || result.errorCode() == CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND
                || result.errorCode() == CraftingSubmitErrorCode.CPU_OFFLINE
                || result.errorCode() == CraftingSubmitErrorCode.CPU_TOO_SMALL
                || result.errorCode() == CraftingSubmitErrorCode.MISSING_INGREDIENT
                || result.errorCode() == CraftingSubmitErrorCode.INCOMPLETE_PLAN;
    }

    private static long stored(MEStorage storage, AEItemKey key) {
        // Reads from the storage's current available stacks; null inputs count as zero.
        return storage == null || key == null ? 0 : stored(storage.getAvailableStacks(), key);
    }

    private static long stored(KeyCounter stacks, AEItemKey key) {
        if (stacks == null || key == null) return 0;
        // An exact match wins. Only when it is zero are all stacks of the same item summed,
        // whatever their other data: variants holding 3 and 4 give 7.
        long exact = stacks.get(key);
        if (exact > 0) return exact;
        long total = 0;
        for (Object2LongMap.Entry<AEKey> entry : stacks) {
            if (entry.getKey() instanceof AEItemKey item && item.getItem() == key.getItem()) {
                total += entry.getLongValue();
            }
        }
        return total;
    }

    private static List<Need> needs(CookingPotRecipe recipe, int samplesPerTray,
                                    MEStorage storage, ICraftingService crafting) {
        // Works on a copy, so ingredients sharing an item draw from one pool without changing real
        // storage.
        KeyCounter snapshot = new KeyCounter();
        snapshot.addAll(storage.getAvailableStacks());
        KeyCounter needed = new KeyCounter();
        List<Need> missing = new ArrayList<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty() || ingredient.getItems().length == 0) continue;
            AEItemKey bestKey = null;
            // Starting at -1 means the first valid choice is taken even with zero stock; after
            // that, more stock wins and ties prefer a craftable choice.
            long bestHave = -1;
            boolean bestCraftable = false;
            for (var choice : ingredient.getItems()) {
                AEItemKey key = AEItemKey.of(choice);
                if (key == null) continue;
                long have = snapshot.get(key);
                boolean craftable = craftableKey(crafting, key) != null;
                if (have > bestHave || (have == bestHave && craftable && !bestCraftable)) {
                    bestHave = have;
                    bestKey = key;
                    bestCraftable = craftable;
                }
            }
            if (bestKey == null) return null;
            // A missing but uncraftable ingredient keeps its own key here, and startJob then
            // returns null for it.
            AEItemKey key = bestCraftable ? craftableKey(crafting, bestKey) : bestKey;
            if (key == null) return null;
            // Accumulated per item: two ingredients of the same item with 4 samples each give a
            // needed of 8.
            needed.add(bestKey, samplesPerTray);
            if (bestHave >= samplesPerTray) {
                snapshot.remove(bestKey, samplesPerTray);
            } else {
                // With 4 samples and 2 left in the snapshot, amount is 2 and needed is the running
                // total for the item. The Need key may be the fuzzy craftable key while the total
                // is kept under bestKey.
                missing.add(new Need(key, samplesPerTray - Math.max(0, bestHave), needed.get(bestKey)));
                if (bestHave > 0) snapshot.remove(bestKey, bestHave);
            }
        }
        return missing;
    }

    private static Need containerNeed(CookingPotRecipe recipe, int samplesPerTray,
                                       MEStorage storage, ICraftingService crafting) {
        ItemStack container = recipe.getOutputContainer();
        // One container is needed per sample.
        if (container.isEmpty() || samplesPerTray <= 0) return null;
        AEItemKey key = AEItemKey.of(container);
        if (key == null) return null;
        // Variants count through stored(): with 4 samples and 1 stored, the Need asks for 3.
        long have = stored(storage, key);
        if (have >= samplesPerTray) return null;
        AEItemKey craftKey = craftableKey(crafting, key);
        // Null when the container cannot be crafted, so interceptLoad proceeds without it.
        return craftKey == null ? null : new Need(craftKey, samplesPerTray - have, samplesPerTray);
    }

    private static CraftJob startJob(MECookingPotBlockEntity pot, ICraftingService crafting,
                                     ICraftingSimulationRequester requester, Need need) {
        // Resolves the craftable key again, so a fuzzy match replaces the recipe's exact key.
        AEItemKey craftKey = craftableKey(crafting, need.key);
        if (craftKey == null) return null;
        // The stock is compared with the amount to craft, not the total needed, when deciding to
        // treat the grid's running request as this job.
        if (crafting.isRequesting(craftKey)
                && stored(MePotIndexerAccess.storage(pot), craftKey) < need.amount) {
            return new CraftJob(craftKey, need.amount, need.needed, null, true);
        }
        Future<ICraftingPlan> future = crafting.beginCraftingCalculation(pot.getLevel(), requester,
                craftKey, need.amount, CalculationStrategy.REPORT_MISSING_ITEMS);
        return new CraftJob(craftKey, need.amount, need.needed, future, false);
    }

    /**
     * Returns the key itself if craftable, otherwise a craftable fuzzy item match, otherwise null.
     */
    private static AEItemKey craftableKey(ICraftingService crafting, AEItemKey key) {
        if (key == null || crafting == null) return null;
        if (crafting.isCraftable(key)) return key;
        var fuzzy = crafting.getFuzzyCraftable(key, candidate -> candidate instanceof AEItemKey);
        return fuzzy instanceof AEItemKey itemKey && crafting.isCraftable(itemKey) ? itemKey : null;
    }

    private static IActionSource actionSource(MECookingPotBlockEntity pot) {
        IWirelessAccessPoint accessPoint = MePotIndexerAccess.accessPoint(pot);
        Player player = MePotIndexerAccess.craftingPlayer(pot);
        // Prefers the crafting player together with the access point, then the player alone, and
        // falls back to a machine source on the access point, which may be null.
        if (player != null && accessPoint != null) return IActionSource.ofPlayer(player, accessPoint);
        if (player != null) return IActionSource.ofPlayer(player);
        return new MachineSource(accessPoint);
    }

    private static ICraftingSimulationRequester simulationRequester(MECookingPotBlockEntity pot, IActionSource source) {
        IWirelessAccessPoint accessPoint = MePotIndexerAccess.accessPoint(pot);
        return new ICraftingSimulationRequester() {
            @Override
            public IActionSource getActionSource() {
                return source;
            }

            @Override
            public IGridNode getGridNode() {
                // Node used for the simulation; null when the pot has no access point.
                return accessPoint == null ? null : accessPoint.getActionableNode();
            }
        };
    }

    /**
     * Looks up by identity over every cooking recipe, so a recipe object not held by the manager
     * yields null.
     */
    private static ResourceLocation recipeId(Level level, CookingPotRecipe recipe) {
        for (RecipeHolder<CookingPotRecipe> holder :
                level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.COOKING.get())) {
            if (holder.value() == recipe) return holder.id();
        }
        return null;
    }

    private static CookingPotRecipe recipeOf(Level level, ResourceLocation id) {
        return level.getRecipeManager().byKey(id)
                .map(holder -> {
                    var value = holder.value();
                    // Null when the id now names a recipe of another type.
                    return value instanceof CookingPotRecipe cooking ? cooking : null;
                })
                .orElse(null);
    }

    private static PendingKey keyOf(MECookingPotBlockEntity pot) {
        Level level = pot.getLevel();
        // Null outside a server level; callers then fall back to default behaviour.
        return level instanceof ServerLevel serverLevel
                ? new PendingKey(serverLevel.dimension(), pot.getBlockPos())
                : null;
    }

    private enum Kind {
        INGREDIENTS,
        CONTAINERS
    }

    private record PendingKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * amount is what to craft; needed is the total stock of the item the pot waits for.
     */
    private record Need(AEItemKey key, long amount, long needed) {
    }

    /**
     * Mutable progress of one crafting request, updated only by advance.
     */
    private static final class CraftJob {
        private final AEItemKey key;
        private final long amount;
        // The stock the pot waits for: all it needs of this item, not only the crafted amount.
        private final long needed;
        private Future<ICraftingPlan> future;
        private boolean alreadyRunning;
        private boolean submitted;

        private CraftJob(AEItemKey key, long amount, long needed, Future<ICraftingPlan> future, boolean alreadyRunning) {
            this.key = key;
            this.amount = amount;
            this.needed = needed;
            this.future = future;
            this.alreadyRunning = alreadyRunning;
            // Already-running jobs start as submitted, so advance never calculates or submits
            // them.
            this.submitted = alreadyRunning;
        }
    }

    /**
     * requested is samples per tray for ingredients or the container count for containers;
     * recipeId is null for containers, and ticks counts tick calls toward the timeout.
     */
    private static final class Pending {
        private final Kind kind;
        private final ResourceLocation recipeId;
        private final int requested;
        private final List<CraftJob> jobs;
        private int ticks;

        private Pending(Kind kind, ResourceLocation recipeId, int requested, List<CraftJob> jobs, int ticks) {
            this.kind = kind;
            this.recipeId = recipeId;
            this.requested = requested;
            this.jobs = jobs;
            this.ticks = ticks;
        }
    }
}

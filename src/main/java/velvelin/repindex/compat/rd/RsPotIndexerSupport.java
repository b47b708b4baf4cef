/*
 * Bridges a Refined Delight wireless cooking pot to Refined Storage autocrafting. interceptLoad
 * and interceptContainers run when the pot loads a recipe or wants serving containers. They work
 * out the shortfall in RS storage, queue crafting tasks for it, record a Pending entry keyed by
 * the pot's dimension and position, and return a value that holds back the pot's own logic. tick
 * runs every server tick, walks PENDING and calls advance, which waits until storage holds the
 * queued amounts and then extracts them into the pot's slots. Entries leave the map on delivery,
 * on timeout, when the pot is gone, or through clear.
 */
package velvelin.repindex.compat.rd;

import com.refinedmods.refinedstorage.api.autocrafting.calculation.CancellationToken;
import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import sebastrn.refineddelight.blockentity.WirelessCookingPotBlockEntity;

import velvelin.repindex.Repindex;

import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

/**
 * Fills a Refined Delight wireless cooking pot from RS storage. Missing ingredients and serving containers are
 * requested from RS autocrafting and polled every tick until they arrive or the request times out.
 */
public final class RsPotIndexerSupport {

    /**
     * Mod ids that loaded() checks here and that RsPotIndexerEvents checks before reaching this
     * class.
     */
    public static final String REFINED_DELIGHT_ID = "refineddelight";
    public static final String REFINED_STORAGE_ID = "refinedstorage";

    /** How many ticks (~5 minutes) before giving up on a pending request and logging a warning. */
    private static final int TIMEOUT_TICKS = 6_000;

    /** Amount reported for every autocraftable item output in {@link #withCraftables}. */
    private static final long DISPLAY_CRAFTABLE = 64;

    /**
     * Actor named on every extraction and crafting request made for a pot.
     */
    private static final Actor POT_ACTOR = () -> "refineddelight:wireless_cooking_pot";

    /**
     * Holds at most one request per pot, since the key is its dimension and position; both
     * intercepts return early while a pot has an entry, so a second request is never queued over
     * the first.
     */
    private static final Map<PendingKey, Pending> PENDING = new ConcurrentHashMap<>();
    private static final ThreadLocal<Boolean> FULFILLING = ThreadLocal.withInitial(() -> false);

    private RsPotIndexerSupport() {}

    /**
     * Both mods must be loaded; tick returns at once otherwise.
     */
    public static boolean loaded() {
        return ModList.get().isLoaded(REFINED_DELIGHT_ID) && ModList.get().isLoaded(REFINED_STORAGE_ID);
    }

    /** Stored resources plus every autocraftable item output, the latter reported at {@link #DISPLAY_CRAFTABLE}. */
    public static Collection<ResourceAmount> withCraftables(Network network, RootStorage storage) {
        List<ResourceAmount> out = new ArrayList<>();
        if (storage != null) {
            // Stored entries are copied as they are, so an item that is both stored and craftable
            // appears twice: once with its stored count and once at DISPLAY_CRAFTABLE.
            for (ResourceAmount amount : storage.getAll()) {
                out.add(amount);
            }
        }
        AutocraftingNetworkComponent crafting = crafting(network);
        if (crafting == null) {
            return out;
        }
        // Only item outputs are listed; non-item resource keys are skipped.
        for (ResourceKey key : crafting.getOutputs()) {
            if (key instanceof ItemResource item) {
                out.add(new ResourceAmount(item, DISPLAY_CRAFTABLE));
            }
        }
        return out;
    }

    /**
     * Intercepts loading a recipe into the pot. Returns {@code null} to let the original loading run, or
     * {@code 0} while a request for this pot is pending or has just been queued.
     */
    public static Integer interceptLoad(WirelessCookingPotBlockEntity pot, CookingPotRecipe recipe, int requested) {
        // Zero or negative batch counts and client-side pots are left to the original loading.
        if (requested <= 0 || pot.getLevel() == null || pot.getLevel().isClientSide) {
            return null;
        }
        if (FULFILLING.get()) {
            return null;
        }
        PendingKey pendingKey = keyOf(pot);
        // A pot with an outstanding request is held at zero loaded until tick delivers the request
        // or drops it.
        if (pendingKey != null && PENDING.containsKey(pendingKey)) {
            return 0;
        }
        ResourceLocation recipeId = recipeId(pot.getLevel(), recipe);
        Network network = RsPotIndexerAccess.network(pot);
        RootStorage storage = RsPotIndexerAccess.storage(pot);
        AutocraftingNetworkComponent crafting = crafting(network);
        // If anything is unresolved, the original loading runs: a recipe not in the recipe
        // manager, no server level, no storage or autocrafting, or a disconnected pot.
        if (recipeId == null || pendingKey == null || storage == null || crafting == null || !pot.isConnected()) {
            return null;
        }
        // needs returns null when some ingredient is short and cannot be crafted, and an empty
        // list when storage already covers every ingredient.
        List<Need> needs = needs(recipe, requested, storage, crafting);
        if (needs == null) {
            Repindex.LOGGER.info("RS Cooking Pot at {} has no RS-craftable ingredient for {}", pot.getBlockPos(), recipeId);
            return null;
        }
        Need container = containerNeed(recipe, requested, storage, crafting);
        // Nothing is missing and the container needs no crafting, so nothing is queued and the
        // original loading runs.
        if (needs.isEmpty() && container == null) {
            return null;
        }
        List<CraftJob> jobs = new ArrayList<>();
        for (Need need : needs) {
            // One failed ingredient request abandons the whole load and lets the original loading
            // run.
            if (!queue(crafting, need.resource(), need.amount())) {
                return null;
            }
            jobs.add(new CraftJob(need.resource(), need.amount()));
        }
        // The serving container is optional: if its task cannot be queued, the ingredient jobs
        // still go ahead without it.
        if (container != null && queue(crafting, container.resource(), container.amount())) {
            jobs.add(new CraftJob(container.resource(), container.amount()));
        }
        if (jobs.isEmpty()) {
            return null;
        }
        // ticks starts at 0; tick increments it and drops the entry after TIMEOUT_TICKS.
        PENDING.put(pendingKey, new Pending(Kind.INGREDIENTS, recipeId, requested, jobs, 0));
        Repindex.LOGGER.info("RS Cooking Pot at {} requesting {} via RS/Indexer", pot.getBlockPos(), recipeId);
        return 0;
    }

    /**
     * Returns TRUE to hold back the pot's own container handling while a request is pending or has
     * just been queued, and null otherwise.
     */
    public static Boolean interceptContainers(WirelessCookingPotBlockEntity pot) {
        if (pot.getLevel() == null || pot.getLevel().isClientSide) {
            return null;
        }
        if (FULFILLING.get()) {
            return null;
        }
        PendingKey pendingKey = keyOf(pot);
        if (pendingKey != null && PENDING.containsKey(pendingKey)) {
            return Boolean.TRUE;
        }
        ItemStack required = RsPotIndexerAccess.mealContainer(pot);
        ItemStack meal = pot.getMeal();
        // Slot 7 holds the serving containers. It must be empty or already hold the required item,
        // otherwise nothing is requested.
        ItemStack held = pot.getInventory().getStackInSlot(7);
        if (required.isEmpty() || meal.isEmpty() || !(held.isEmpty() || ItemStack.isSameItem(held, required))) {
            return null;
        }
        // Containers wanted is the meal count capped at one stack, minus what slot 7 holds. For
        // example, a meal of 3 with one container already in the slot gives 3 - 1 = 2.
        int wanted = Math.min(required.getMaxStackSize(), meal.getCount()) - held.getCount();
        if (wanted <= 0 || pendingKey == null) {
            return null;
        }
        Network network = RsPotIndexerAccess.network(pot);
        RootStorage storage = RsPotIndexerAccess.storage(pot);
        AutocraftingNetworkComponent crafting = crafting(network);
        if (storage == null || crafting == null || !pot.isConnected()) {
            return null;
        }
        // craftableResource may return a different variant of the same item, such as the bare item
        // without components, when that variant has the pattern.
        ItemResource item = craftableResource(crafting, ItemResource.ofItemStack(required));
        if (item == null) {
            // Not craftable: fall back to the exact identity of the required container.
            item = ItemResource.ofItemStack(required);
        }
        long have = stored(storage, item);
        // Storage already covers the shortfall, so no request is made.
        if (have >= wanted) {
            return null;
        }
        // The second craftableResource check matters for the fallback identity, which may have no
        // pattern. Only wanted - have is crafted, so stored containers count towards the total.
        if (craftableResource(crafting, item) != null && queue(crafting, item, wanted - have)) {
            // requested is the full wanted count, not the crafted shortfall. For example, wanted 5
            // with 2 stored queues 3, and advance waits until 5 are stored.
            PENDING.put(pendingKey, new Pending(Kind.CONTAINERS, null, wanted, List.of(new CraftJob(item, wanted - have)), 0));
            Repindex.LOGGER.info("RS Cooking Pot at {} requesting serving container {} via RS/Indexer", pot.getBlockPos(), item);
            return Boolean.TRUE;
        }
        return null;  // storage can't cover it and no craft could be queued
    }

    /**
     * Called after every server tick through RsPotIndexerEvents.
     */
    public static void tick(MinecraftServer server) {
        if (!loaded() || PENDING.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<PendingKey, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<PendingKey, Pending> entry = it.next();
            Pending pending = entry.getValue();
            // The counter rises once per poll, so an entry is dropped on its 6001st tick.
            if (++pending.ticks > TIMEOUT_TICKS) {
                Repindex.LOGGER.warn("RS Cooking Pot request timed out: {}",
                        pending.kind == Kind.CONTAINERS ? "serving container" : pending.recipeId);
                it.remove();
                continue;
            }
            ServerLevel level = server.getLevel(entry.getKey().dimension);
            // The dimension is gone or the block at that position is no longer a wireless pot, so
            // the request is dropped without a warning.
            if (level == null || !(level.getBlockEntity(entry.getKey().pos) instanceof WirelessCookingPotBlockEntity pot)) {
                it.remove();
                continue;
            }
            // advance returns false to keep waiting, so a disconnected pot or short stock keeps
            // the entry only until the timeout.
            if (advance(pot, pending)) {
                it.remove();
            }
        }
    }

    /**
     * RsPotIndexerEvents runs this on server stop, so requests keyed to that server's levels do
     * not carry over.
     */
    public static void clear() {
        PENDING.clear();
    }

    /**
     * True while any pot has a request waiting for delivery.
     */
    public static boolean hasPending() {
        return !PENDING.isEmpty();
    }

    /**
     * Returns true once the entry is finished and may be removed: containers delivered,
     * ingredients loaded, or the recipe gone.
     */
    private static boolean advance(WirelessCookingPotBlockEntity pot, Pending pending) {
        RootStorage storage = RsPotIndexerAccess.storage(pot);
        if (storage == null || !pot.isConnected()) {
            return false;
        }
        if (pending.kind == Kind.CONTAINERS) {
            // The container is looked up afresh from the pot, so any change to the required
            // container since the request is followed.
            ItemResource container = storedMatch(storage, RsPotIndexerAccess.mealContainer(pot));
            if (container == null || stored(storage, container) < pending.requested) {
                return false;
            }
            // Because stored sums all variants, this single-variant extraction can return less
            // than requested; a partial amount is still delivered and the entry finishes.
            long got = storage.extract(container, pending.requested, Action.EXECUTE, POT_ACTOR);
            if (got <= 0) {
                return false;
            }
            ItemStack held = pot.getInventory().getStackInSlot(7);
            // An empty slot gets a new stack of the extracted variant; otherwise the existing
            // stack grows by the extracted count.
            if (held.isEmpty()) {
                pot.getInventory().setStackInSlot(7, container.toItemStack(got));
            } else {
                held.grow((int) got);
            }
            pot.setChanged();
            return true;
        }
        // Waits until storage holds at least each queued shortfall. fillFromStorage later checks
        // the full batch again by simulation, and that batch can be larger.
        for (CraftJob job : pending.jobs) {
            if (stored(storage, job.resource) < job.amount) {
                return false;
            }
        }
        CookingPotRecipe recipe = recipeOf(pot.getLevel(), pending.recipeId);
        if (recipe == null) {
            return true;  // recipe no longer exists; drop the request
        }
        // A false result, for example when the pot cannot take a batch yet, keeps the entry for
        // the next tick.
        return fillFromStorage(pot, recipe, pending.requested, pending.recipeId);
    }

    /**
     * Extracts one batch of every ingredient from storage into the pot's input slots and selects the recipe; the
     * meal container is set when the meal slot is empty or already holds this recipe's result.
     */
    private static boolean fillFromStorage(WirelessCookingPotBlockEntity pot, CookingPotRecipe recipe, int requested, ResourceLocation recipeId) {
        // Returns false without extracting anything when the pot cannot take a batch, leaving the
        // request to retry on later ticks.
        RootStorage storage = RsPotIndexerAccess.storage(pot);
        if (storage == null || !pot.canAcceptBatch() || pot.getLevel() == null) {
            return false;
        }
        List<Ingredient> ingredients = recipe.getIngredients();
        ItemResource[] keys = new ItemResource[ingredients.size()];
        for (int i = 0; i < ingredients.size(); i++) {
            // The first pass only simulates, so nothing is extracted unless every ingredient can
            // supply the full amount, counted with the earlier ingredients of the same item.
            ItemResource match = storedMatch(storage, ingredients.get(i));
            if (match == null) {
                return false;
            }
            // total is this ingredient's amount plus requested for every earlier ingredient
            // resolved to the same key. A recipe listing one item twice with requested 3 simulates
            // 3, then 6.
            long total = requested;
            for (int j = 0; j < i; j++) {
                total += match.equals(keys[j]) ? requested : 0;
            }
            if (storage.extract(match, total, Action.SIMULATE, POT_ACTOR) < total) {
                return false;
            }
            keys[i] = match;
        }
        // The second pass extracts for real. Ingredient i goes into input slot i, and a zero
        // extraction leaves that slot empty.
        for (int i = 0; i < keys.length; i++) {
            long got = storage.extract(keys[i], requested, Action.EXECUTE, POT_ACTOR);
            pot.getInventory().setStackInSlot(i, got > 0 ? keys[i].toItemStack(got) : ItemStack.EMPTY);
        }
        // Slot 6 is the meal slot. The container is only changed when that slot is empty or holds
        // this recipe's result, so a different meal still waiting keeps its own container.
        ItemStack waiting = pot.getInventory().getStackInSlot(6);
        ItemStack result = recipe.getResultItem(pot.getLevel().registryAccess());
        if (waiting.isEmpty() || ItemStack.isSameItem(waiting, result)) {
            RsPotIndexerAccess.setMealContainer(pot, recipe.getOutputContainer());
        }
        pot.setChanged();
        // selectRecipe receives the same batch count that was extracted per ingredient.
        pot.selectRecipe(recipeId, requested);
        return true;
    }

    /**
     * Returns the crafting requests that would cover requested of every ingredient. The list is
     * empty when storage covers all of them; the result is null when an ingredient has no
     * candidates or is short without a pattern.
     */
    private static List<Need> needs(CookingPotRecipe recipe, int requested, RootStorage storage, AutocraftingNetworkComponent crafting) {
        List<Need> missing = new ArrayList<>();
        // The stock earlier ingredients of the same item already count on.
        Map<Item, Long> counted = new HashMap<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            ItemResource best = null;
            // Starting at -1 makes the first candidate win even with nothing stored; a tie in
            // stock goes to a craftable candidate.
            long bestHave = -1;
            boolean bestCraftable = false;
            for (ItemStack candidate : ingredient.getItems()) {
                ItemResource resource = ItemResource.ofItemStack(candidate);
                ItemResource craftable = craftableResource(crafting, resource);
                // Stock already claimed by earlier ingredients for the same item is subtracted,
                // and the result is clamped at zero.
                long have = Math.max(0, stored(storage, resource) - counted.getOrDefault(resource.item(), 0L));
                if (have > bestHave || (have == bestHave && craftable != null && !bestCraftable)) {
                    bestHave = have;
                    bestCraftable = craftable != null;
                    // The craftable variant is kept when there is one, so the request names a
                    // resource that has a pattern.
                    best = craftable != null ? craftable : resource;
                }
            }
            if (best == null) {
                return null;
            }
            // Claims requested of this item for later ingredients, even when this ingredient is
            // short.
            counted.merge(best.item(), (long) requested, Long::sum);
            if (bestHave >= requested) {
                continue;
            }
            if (!bestCraftable) {
                return null;
            }
            // RS answers a second request for an item it is already crafting with no new task, so an
            // item that an earlier ingredient asks for is asked for once, for both.
            ItemResource item = best;
            long earlier = missing.stream().filter(need -> need.resource().equals(item)).mapToLong(Need::amount).sum();
            missing.removeIf(need -> need.resource().equals(item));
            // Trace with requested 2 and 3 of item X stored, both ingredients X: the first sees 3
            // and is covered; the second sees 3 - 2 = 1 and adds a need for 1. Had the first also
            // been short, its need would be folded into this one.
            missing.add(new Need(best, earlier + requested - Math.max(0, bestHave)));
        }
        return missing;
    }

    /**
     * Only a container with a pattern yields a need, so an uncraftable or absent container never
     * blocks the load.
     */
    private static Need containerNeed(CookingPotRecipe recipe, int requested, RootStorage storage, AutocraftingNetworkComponent crafting) {
        ItemStack container = recipe.getOutputContainer();
        if (container.isEmpty() || requested <= 0) {
            return null;
        }
        ItemResource resource = craftableResource(crafting, ItemResource.ofItemStack(container));
        if (resource == null) {
            return null;
        }
        long have = stored(storage, resource);
        // For example, requested 4 with 1 stored gives a need of 3.
        return have >= requested ? null : new Need(resource, requested - Math.max(0, have));
    }

    /**
     * A non-positive amount counts as success without contacting RS. Any result other than a
     * created or already running task fails, including null from the fallback.
     */
    private static boolean queue(AutocraftingNetworkComponent crafting, ItemResource resource, long amount) {
        if (amount <= 0) {
            return true;
        }
        Object result = invokeEnsureTask(crafting, resource, amount);
        if (result == AutocraftingNetworkComponent.EnsureResult.TASK_CREATED
                || result == AutocraftingNetworkComponent.EnsureResult.TASK_ALREADY_RUNNING) {
            return true;
        }
        Repindex.LOGGER.warn("RS Cooking Pot ensureTask failed for {} ({})", resource, result);
        return false;
    }

    /**
     * Calls the four-argument {@link AutocraftingNetworkComponent#ensureTask}; when the installed RS lacks it,
     * falls back through reflection to the three-argument overload without a cancellation token.
     */
    private static Object invokeEnsureTask(AutocraftingNetworkComponent crafting, ItemResource resource, long amount) {
        try {
            return crafting.ensureTask(resource, amount, POT_ACTOR, CancellationToken.NONE);
        } catch (NoSuchMethodError compileTimeMiss) {
            try {
                Method three = AutocraftingNetworkComponent.class.getMethod("ensureTask", ResourceKey.class, long.class, Actor.class);
                return three.invoke(crafting, resource, amount, POT_ACTOR);
            } catch (ReflectiveOperationException missing) {
                Repindex.LOGGER.warn("RS Cooking Pot ensureTask not found", missing);
                return null;
            }
        }
    }

    /**
     * Finds a pattern-backed variant of the requested item in three steps: the exact resource,
     * then the bare item without components, then the first autocrafting output of the same item.
     * Returns null when none has a pattern.
     */
    private static ItemResource craftableResource(AutocraftingNetworkComponent crafting, ItemResource requested) {
        if (crafting == null || requested == null) {
            return null;
        }
        if (!crafting.getPatternsByOutput(requested).isEmpty()) {
            return requested;
        }
        ItemResource plain = new ItemResource(requested.item());
        if (!plain.equals(requested) && !crafting.getPatternsByOutput(plain).isEmpty()) {
            return plain;
        }
        for (ResourceKey key : crafting.getOutputs()) {
            if (key instanceof ItemResource item && item.item() == requested.item()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Picks the ingredient candidate with the most stock, or null when none has any. An empty
     * candidate stack resolves to null and counts as zero.
     */
    private static ItemResource storedMatch(RootStorage storage, Ingredient ingredient) {
        if (storage == null) {
            return null;
        }
        ItemResource best = null;
        long bestHave = -1;
        for (ItemStack candidate : ingredient.getItems()) {
            ItemResource match = storedMatch(storage, candidate);
            long have = stored(storage, match);
            if (have > bestHave) {
                bestHave = have;
                best = match;
            }
        }
        return bestHave > 0 ? best : null;
    }

    /**
     * Prefers the exact resource when it is stocked, then the first stocked variant of the same
     * item. Otherwise it returns the exact resource even though storage holds none.
     */
    private static ItemResource storedMatch(RootStorage storage, ItemStack stack) {
        if (storage == null || stack == null || stack.isEmpty()) {
            return null;
        }
        ItemResource exact = ItemResource.ofItemStack(stack);
        if (storage.get(exact) > 0) {
            return exact;
        }
        for (ResourceAmount amount : storage.getAll()) {
            if (amount.resource() instanceof ItemResource item && item.item() == exact.item() && amount.amount() > 0) {
                return item;
            }
        }
        return exact;
    }

    /**
     * Returns the exact count when that resource is stocked, and sums all variants of the item
     * only when it is not. Exact 5 with another variant at 10 gives 5; exact 0 with variants at 4
     * and 6 gives 10.
     */
    private static long stored(RootStorage storage, ItemResource resource) {
        if (storage == null || resource == null) {
            return 0;
        }
        long exact = storage.get(resource);
        if (exact > 0) {
            return exact;
        }
        long total = 0;
        for (ResourceAmount amount : storage.getAll()) {
            if (amount.resource() instanceof ItemResource item && item.item() == resource.item()) {
                total += amount.amount();
            }
        }
        return total;
    }

    /**
     * A null network means no autocrafting, and every caller then falls back.
     */
    private static AutocraftingNetworkComponent crafting(Network network) {
        return network == null ? null : network.getComponent(AutocraftingNetworkComponent.class);
    }

    /**
     * Matches by reference against the recipe manager's cooking recipes to recover the id stored
     * in Pending; a recipe object the manager does not hold gives null.
     */
    private static ResourceLocation recipeId(Level level, CookingPotRecipe recipe) {
        for (RecipeHolder<CookingPotRecipe> holder : level.getRecipeManager().getAllRecipesFor(ModRecipeTypes.COOKING.get())) {
            if (holder.value() == recipe) {
                return holder.id();
            }
        }
        return null;
    }

    /**
     * Resolves the stored id again on each delivery attempt. A missing id or a recipe of another
     * type yields null, which advance treats as finished.
     */
    private static CookingPotRecipe recipeOf(Level level, ResourceLocation id) {
        return level.getRecipeManager().byKey(id)
                .map(holder -> holder.value() instanceof CookingPotRecipe cooking ? cooking : null)
                .orElse(null);
    }

    /**
     * Null on the client or before the pot has a level; every caller then does nothing.
     */
    private static PendingKey keyOf(WirelessCookingPotBlockEntity pot) {
        Level level = pot.getLevel();
        return level instanceof ServerLevel serverLevel ? new PendingKey(serverLevel.dimension(), pot.getBlockPos()) : null;
    }

    /**
     * Only ticks changes. recipeId is null for container requests, and requested is the batch
     * count for ingredients or the container count for containers.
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

    /**
     * The dimension type is fully qualified because the RS ResourceKey is imported above.
     */
    private record PendingKey(net.minecraft.resources.ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * A computed shortfall. CraftJob below has the same shape but records what was actually
     * queued, and advance polls it.
     */
    private record Need(ItemResource resource, long amount) {}

    private record CraftJob(ItemResource resource, long amount) {}

    private enum Kind {
        INGREDIENTS,
        CONTAINERS
    }
}

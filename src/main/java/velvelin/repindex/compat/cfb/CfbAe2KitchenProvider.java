/*
 * Lets Cooking for Blockheads kitchens find and take recipe ingredients from the AE2 grid linked
 * to a remote terminal. Each lookup works on a KeyCounter snapshot of the grid's available stacks.
 * The snapshot is reused within one game tick and rebuilt when the tick or the refresh revision
 * changes. Lookups answer with an ItemToken, which pulls one item from the network, or a
 * FluidToken, which takes a bucket's worth of fluid and hands back the matching bucket item.
 * Tokens also serve as cache hints for repeat lookups, and they drop the snapshot after changing
 * the network's contents.
 */
package velvelin.repindex.compat.cfb;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.tag.ModItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.Tags;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.Ae2FallbackBridge;

/** Direct AE2 kitchen-item provider backed by the terminal's linked grid. */
public final class CfbAe2KitchenProvider implements KitchenItemProvider {
    private final RemoteTerminalBlockEntity terminal;
    /**
     * Snapshot of the grid's available stacks; null forces the next snapshot() call to read the
     * network again.
     */
    private KeyCounter cachedStacks;
    /**
     * Fluid keys derived from cachedStacks; cleared whenever cachedStacks is replaced or dropped,
     * so it never lists keys from an older snapshot.
     */
    private List<AEFluidKey> cachedFluidKeys;
    /**
     * The MIN_VALUE starting values mark that no tick or revision has been recorded yet.
     */
    private long cachedTick = Long.MIN_VALUE;
    private int cachedRev = Integer.MIN_VALUE;

    public CfbAe2KitchenProvider(RemoteTerminalBlockEntity terminal) {
        this.terminal = terminal;
    }

    private MEStorage storage() {
        IGrid g = Ae2FallbackBridge.linkedGrid(terminal);
        return g == null ? null : g.getStorageService().getInventory();
    }

    /**
     * Returns null when there is no linked grid, and callers treat that as nothing available. A
     * revision change drops the cache first. Stacks are then refetched once per game tick: two
     * lookups in tick 100 share one getAvailableStacks call, and a lookup in tick 101 reads again.
     */
    private KeyCounter snapshot() {
        MEStorage st = storage();
        if (st == null) {
            invalidate();
            return null;
        }
        int rev = CfbKitchenRefresh.revision(terminal);
        if (rev != cachedRev) {
            invalidate();
            cachedRev = rev;
        }
        // With no level, the last tick is reused, so the cached snapshot stays until something
        // invalidates it.
        long tick = terminal.getLevel() != null ? terminal.getLevel().getGameTime() : cachedTick;
        if (cachedStacks == null || cachedTick != tick) {
            cachedStacks = st.getAvailableStacks();
            cachedFluidKeys = null;
            cachedTick = tick;
        }
        return cachedStacks;
    }

    /**
     * The cache is not keyed by the argument, so callers must pass the snapshot() result that
     * cachedFluidKeys was built from.
     */
    private List<AEFluidKey> fluidKeys(KeyCounter stacks) {
        if (cachedFluidKeys == null) {
            List<AEFluidKey> keys = new ArrayList<>();
            for (Object2LongMap.Entry<AEKey> e : stacks) {
                if (e.getKey() instanceof AEFluidKey fk) {
                    keys.add(fk);
                }
            }
            cachedFluidKeys = keys;
        }
        return cachedFluidKeys;
    }

    /**
     * Leaves cachedTick and cachedRev alone; the null cachedStacks alone forces a refetch.
     */
    private void invalidate() {
        cachedStacks = null;
        cachedFluidKeys = null;
    }

    /**
     * Tries sources in a fixed order and returns the first hit: the hinted key, the ingredient's
     * listed items, milk buckets for milk ingredients, a full item scan when nothing is listed,
     * water, milk fluid, then any fluid whose bucket passes the ingredient.
     */
    @Override
    public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> ignored,
                                          CacheHint cacheHint) {
        KeyCounter stacks = snapshot();
        if (stacks == null) {
            return null;
        }

        // The hint may come from a lookup for another ingredient, so the key must still be
        // accepted here before it is reused.
        if (cacheHint instanceof ItemToken hit) {
            long amt = stacks.get(hit.key);
            if (amt > 0 && CfbKitchenTake.accepts(ingredient, hit.key.toStack())
                    && hasUsesLeft(hit.key, amt, ignored)) {
                return new ItemToken(hit.key);
            }
        }

        // The order of getItems() sets which stored item is preferred.
        ItemStack[] accepted = ingredient.getItems();
        for (ItemStack candidate : accepted) {
            AEItemKey key = AEItemKey.of(candidate);
            if (key != null) {
                long amt = stacks.get(key);
                if (amt > 0 && hasUsesLeft(key, amt, ignored)) {
                    return new ItemToken(key);
                }
            }
        }

        // Any stored item in the milk-bucket tag can satisfy a milk ingredient, even if the
        // ingredient does not list it.
        if (CfbKitchenTake.milkIngredient(ingredient)) {
            for (Object2LongMap.Entry<AEKey> entry : stacks) {
                if (!(entry.getKey() instanceof AEItemKey key) || entry.getLongValue() <= 0) {
                    continue;
                }
                ItemStack stack = key.toStack();
                if (!stack.is(Tags.Items.BUCKETS_MILK)) {
                    continue;
                }
                if (hasUsesLeft(key, entry.getLongValue(), ignored)) {
                    return new ItemToken(key);
                }
            }
        }

        // An ingredient that lists no items can only be matched by testing every stored item.
        if (accepted.length == 0) {
            for (Object2LongMap.Entry<AEKey> entry : stacks) {
                if (!(entry.getKey() instanceof AEItemKey key) || entry.getLongValue() <= 0) {
                    continue;
                }
                if (!ingredient.test(key.toStack())) {
                    continue;
                }
                if (hasUsesLeft(key, entry.getLongValue(), ignored)) {
                    return new ItemToken(key);
                }
            }
        }

        IngredientToken water = findTaggedFluid(stacks, accepted, ModItemTags.WATER, Fluids.WATER, ignored);
        if (water != null) {
            return water;
        }

        IngredientToken milk = findTaggedFluid(stacks, ingredient.getItems(), ModItemTags.MILK,
                NeoForgeMod.MILK.get(), ignored);
        if (milk != null) {
            return milk;
        }

        return findFluid(stacks, ingredient::test, ignored);
    }

    /**
     * Looks for the exact item first. Water or milk fluid is offered only when ref itself carries
     * that tag. After that, any fluid whose bucket is the same item as ref can match.
     */
    @Override
    public IngredientToken findIngredient(ItemStack ref, Collection<IngredientToken> ignored,
                                          CacheHint cacheHint) {
        KeyCounter stacks = snapshot();
        if (stacks == null) {
            return null;
        }

        AEItemKey key = AEItemKey.of(ref);
        if (key != null) {
            long amt = stacks.get(key);
            if (amt > 0 && hasUsesLeft(key, amt, ignored)) {
                return new ItemToken(key);
            }
        }

        // Wrapped in an array so the tag checks look at ref alone.
        ItemStack[] refOnly = {ref};
        IngredientToken water = findTaggedFluid(stacks, refOnly, ModItemTags.WATER, Fluids.WATER, ignored);
        if (water != null) {
            return water;
        }

        IngredientToken milk = findTaggedFluid(stacks, refOnly, ModItemTags.MILK, NeoForgeMod.MILK.get(), ignored);
        if (milk != null) {
            return milk;
        }

        return findFluid(stacks, candidate -> ItemStack.isSameItem(candidate, ref), ignored);
    }

    @Override
    public CacheHint getCacheHint(IngredientToken token) {
        // Tokens from this provider are their own hints; any other token gives no hint.
        if (token instanceof CacheHint hint) {
            return hint;
        }
        return CacheHint.NONE;
    }

    /**
     * The ignored tokens are already claimed, and each ItemToken for the same key holds one item.
     * With 2 stored and 2 claimed, 2 - 2 = 0 is left, so the key is refused.
     */
    private boolean hasUsesLeft(AEItemKey key, long amt, Collection<IngredientToken> ignored) {
        long uses = 0L;
        for (IngredientToken tok : ignored) {
            if (tok instanceof ItemToken other && key.equals(other.key)) {
                uses++;
            }
        }
        return amt - uses > 0;
    }

    /**
     * Needs at least one bucket of mustBe left after reservations, plus an accepted item in the
     * tag. The token then yields one of that item. With 2500 stored and one 1000 token claimed,
     * 1500 remains, which is enough.
     */
    private IngredientToken findTaggedFluid(KeyCounter stacks, ItemStack[] accepted, TagKey<Item> tag,
                                            Fluid mustBe,
                                            Collection<IngredientToken> ignored) {
        // A null or empty fluid has no AE key to look up.
        if (mustBe == null || mustBe == Fluids.EMPTY) {
            return null;
        }
        AEFluidKey fluidKey = AEFluidKey.of(mustBe);
        long amt = stacks.get(fluidKey);
        if (amt - reservedFluid(fluidKey, ignored) < AEFluidKey.AMOUNT_BUCKET) {
            return null;
        }
        for (ItemStack candidate : accepted) {
            if (candidate.is(tag)) {
                return new FluidToken(fluidKey, (int) AEFluidKey.AMOUNT_BUCKET, candidate.copyWithCount(1));
            }
        }
        return null;
    }

    /**
     * Fluids with less than one bucket in total are skipped before the cheaper checks, and fluids
     * without a bucket item are skipped before the predicate. Only then is the reserved amount
     * subtracted.
     */
    private IngredientToken findFluid(KeyCounter stacks, Predicate<ItemStack> matches,
                                      Collection<IngredientToken> ignored) {
        for (AEFluidKey fluidKey : fluidKeys(stacks)) {
            long amt = stacks.get(fluidKey);
            if (amt < AEFluidKey.AMOUNT_BUCKET) {
                continue;
            }
            ItemStack candidate = new ItemStack(fluidKey.getFluid().getBucket());
            if (candidate.isEmpty() || !matches.test(candidate)) {
                continue;
            }
            if (amt - reservedFluid(fluidKey, ignored) >= AEFluidKey.AMOUNT_BUCKET) {
                return new FluidToken(fluidKey, (int) AEFluidKey.AMOUNT_BUCKET, candidate);
            }
        }
        return null;
    }

    /**
     * Sums the fluid already promised by claimed FluidTokens of the same key.
     */
    private long reservedFluid(AEFluidKey fluidKey, Collection<IngredientToken> ignored) {
        long used = 0L;
        for (IngredientToken tok : ignored) {
            if (tok instanceof FluidToken other && fluidKey.equals(other.fluidKey)) {
                used += other.amountPerItem;
            }
        }
        return used;
    }

    private final class ItemToken implements IngredientToken, CacheHint {
        private final AEItemKey key;

        private ItemToken(AEItemKey key) {
            this.key = key;
        }

        @Override
        public ItemStack peek() {
            KeyCounter stacks = snapshot();
            if (stacks == null) {
                return ItemStack.EMPTY;
            }
            long amt = stacks.get(key);
            // Clamped so amounts above Integer.MAX_VALUE still make a valid stack size.
            return amt > 0 ? key.toStack((int) Math.min(amt, Integer.MAX_VALUE)) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack consume() {
            // Pulls a single item per consume; an empty result means the item is gone, and the
            // cache is kept.
            ItemStack got = CfbAe2Craft.extract(terminal, key.toStack(1), 1);
            if (got.isEmpty()) {
                return ItemStack.EMPTY;
            }
            invalidate();
            return got;
        }

        @Override
        public ItemStack restore(ItemStack leftover) {
            if (leftover.isEmpty()) {
                return leftover;
            }
            // When sharesAe2 reports true, nothing is inserted and the whole leftover goes back to
            // the caller.
            if (CfbKitchenStations.sharesAe2(terminal)) {
                return leftover;
            }
            ItemStack left = CfbAe2Craft.insert(terminal, leftover);
            // Drops the snapshot only if some of the leftover actually went into the network.
            if (left.getCount() != leftover.getCount()) {
                invalidate();
            }
            return left;
        }
    }

    /**
     * amountPerItem is the fluid taken per use, and resultItem is the bucket-style item that use
     * hands out.
     */
    private final class FluidToken implements IngredientToken, CacheHint {
        private final AEFluidKey fluidKey;
        private final int amountPerItem;
        private final ItemStack resultItem;

        private FluidToken(AEFluidKey fluidKey, int amountPerItem, ItemStack resultItem) {
            this.fluidKey = fluidKey;
            this.amountPerItem = amountPerItem;
            this.resultItem = resultItem;
        }

        @Override
        public ItemStack peek() {
            KeyCounter stacks = snapshot();
            if (stacks == null) {
                return ItemStack.EMPTY;
            }
            // Returns a copy so callers cannot change the stored resultItem.
            return stacks.get(fluidKey) >= amountPerItem ? resultItem.copy() : ItemStack.EMPTY;
        }

        @Override
        public ItemStack consume() {
            MEStorage st = storage();
            if (st == null) {
                return ItemStack.EMPTY;
            }
            IActionSource src = CfbAe2Craft.actionSource(terminal, null);
            // All or nothing: if only 600 of 1000 comes out, those 600 are inserted back and
            // nothing is returned.
            long got = st.extract(fluidKey, amountPerItem, Actionable.MODULATE, src);
            if (got < amountPerItem) {
                if (got > 0) {
                    st.insert(fluidKey, got, Actionable.MODULATE, src);
                }
                invalidate();
                return ItemStack.EMPTY;
            }
            invalidate();
            return resultItem.copy();
        }

        @Override
        public ItemStack restore(ItemStack leftover) {
            if (leftover.isEmpty()) {
                return ItemStack.EMPTY;
            }
            if (CfbKitchenStations.sharesAe2(terminal)) {
                return leftover;
            }
            MEStorage st = storage();
            if (st == null) {
                return leftover;
            }
            // A leftover that matches resultItem returns one token's worth of fluid to the
            // network, whatever the leftover's count.
            if (ItemStack.isSameItemSameComponents(leftover, resultItem)) {
                st.insert(fluidKey, amountPerItem, Actionable.MODULATE, CfbAe2Craft.actionSource(terminal, null));
                invalidate();
                return ItemStack.EMPTY;
            }
            return ItemStack.EMPTY;
        }
    }
}

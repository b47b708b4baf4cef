/*
 * Finds kitchen ingredients in the storage network linked to a remote terminal, and answers with
 * tokens that take from that network. Both lookup methods read one cached snapshot of the network
 * contents. They search stored items first, then water, milk and other fluids, each as one bucket.
 * Reservations are counted against the snapshot amounts: one unit per item token and 1000 per
 * fluid token. The tokens read and change live storage, not the snapshot. After each change they
 * drop the snapshot, so later lookups in the same tick fetch it again.
 */
package velvelin.repindex.compat.cfb;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.root.RootStorage;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.Tags;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.bridge.RsFallbackBridge;

/** Reads the linked RS network: stored items first, then water/milk and other bucketed fluids as bucket tokens. */
@SuppressWarnings("deprecation")
public final class CfbRsKitchenProvider implements KitchenItemProvider {
	/**
	 * Fluid amount that stands for one bucket token. A fluid is offered only if this much remains
	 * after 1000 is subtracted for each reserved fluid token of that fluid.
	 */
	private static final long BUCKET = 1000L;

	private final RemoteTerminalBlockEntity terminal;
	/**
	 * Snapshot from the last fetch, or null once invalidated; it is valid only for the tick in
	 * cachedTick and the revision in cachedRev.
	 */
	private List<ResourceAmount> cached;
	private long cachedTick = Long.MIN_VALUE;
	private int cachedRev = Integer.MIN_VALUE;

	public CfbRsKitchenProvider(RemoteTerminalBlockEntity terminal) {
		this.terminal = terminal;
	}

	/**
	 * Returns null when the terminal has no linked network; every caller checks for that.
	 */
	private RootStorage storage() {
		Network net = RsFallbackBridge.linkedNetwork(terminal);
		return net == null ? null : net.getComponent(StorageNetworkComponent.class);
	}

	/** One RS snapshot serves all findIngredient calls in a game tick; it is refetched when the
	 * {@link CfbKitchenRefresh} revision changes. */
	private List<ResourceAmount> snapshot() {
		RootStorage st = storage();
		// Dropping the cache when storage is gone means a relinked network is fetched fresh, not
		// served the old list.
		if (st == null) {
			invalidate();
			return null;
		}
		int rev = CfbKitchenRefresh.revision(terminal);
		// A new refresh revision discards the snapshot even within the same tick.
		if (rev != cachedRev) {
			invalidate();
			cachedRev = rev;
		}
		// With no level, now equals cachedTick, so an existing snapshot is kept; only a null cache
		// forces a fetch.
		long now = terminal.getLevel() != null ? terminal.getLevel().getGameTime() : cachedTick;
		if (cached == null || cachedTick != now) {
			// The copy keeps the list fixed for this tick, whatever the storage does meanwhile.
			cached = List.copyOf(st.getAll());
			cachedTick = now;
		}
		return cached;
	}

	/**
	 * Consume and restore call this after changing storage, so the next query in the same tick
	 * sees the new amounts.
	 */
	private void invalidate() {
		cached = null;
	}

	/**
	 * Search order: the cached item, then each listed item with an exact or variant match, then
	 * milk bucket items for milk ingredients, then a test() probe when nothing is listed, then
	 * water, milk and any bucketed fluid; the first hit wins, and null means none or no network.
	 */
	@Override
	public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		List<ResourceAmount> stacks = snapshot();
		if (stacks == null)
			return null;

		// Reuse a cached item only if this ingredient accepts that exact item
		// and a use remains after reservations.
		if (cacheHint instanceof ItemToken it && matchItem(it.resource, ingredient)
				&& hasUsesLeft(it.resource, amount(stacks, it.resource), reserved))
			return new ItemToken(it.resource);

		ItemStack[] accepted = ingredient.getItems();

		// Listed items are tried in the ingredient's order, so an earlier listed item wins even if
		// a later one has more stock.
		for (ItemStack stack : accepted) {
			ItemResource match = storedItem(stacks, stack);
			if (match != null && hasUsesLeft(match, amount(stacks, match), reserved))
				return new ItemToken(match);
		}

		// Stored items in the milk-bucket tag can match here even when the ingredient does not
		// list them.
		if (CfbKitchenTake.milkIngredient(ingredient)) {
			for (ResourceAmount ra : stacks) {
				if (ra.resource() instanceof ItemResource ir && ra.amount() > 0L
						&& ir.toItemStack().is(Tags.Items.BUCKETS_MILK)
						&& hasUsesLeft(ir, ra.amount(), reserved))
					return new ItemToken(ir);
			}
		}

		// Ingredients without listed items are probed with test() against every stored item.
		if (accepted.length == 0) {
			for (ResourceAmount ra : stacks) {
				if (ra.resource() instanceof ItemResource ir && ir.item() != Items.STRUCTURE_VOID && ra.amount() > 0L
						&& ingredient.test(ir.toItemStack())
						&& hasUsesLeft(ir, ra.amount(), reserved))
					return new ItemToken(ir);
			}
		}

		// Only then fall back to water/milk/bucketed fluids, which RS stores
		// as FluidResource rather than bucket item stacks.
		IngredientToken water = findTaggedFluid(stacks, accepted, ModItemTags.WATER, Fluids.WATER, reserved);
		if (water != null)
			return water;
		IngredientToken milk = findTaggedFluid(stacks, ingredient.getItems(), ModItemTags.MILK, NeoForgeMod.MILK.get(),
				reserved);
		if (milk != null)
			return milk;
		// Last resort: any stored fluid whose bucket item passes the ingredient's test.
		return findFluid(stacks, ingredient::test, reserved);
	}

	/**
	 * Same order as the Ingredient variant, minus the cache-hint, milk-item and probe steps; the
	 * hint is not used, and the final fluid match needs a bucket of the same item as the stack.
	 */
	@Override
	public IngredientToken findIngredient(ItemStack stack, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		List<ResourceAmount> stacks = snapshot();
		if (stacks == null)
			return null;

		ItemResource match = storedItem(stacks, stack);
		if (match != null && hasUsesLeft(match, amount(stacks, match), reserved))
			return new ItemToken(match);

		// Wrapping the stack lets the tag check in findTaggedFluid test exactly the requested
		// item.
		ItemStack[] accepted = new ItemStack[] { stack };
		IngredientToken water = findTaggedFluid(stacks, accepted, ModItemTags.WATER, Fluids.WATER, reserved);
		if (water != null)
			return water;
		IngredientToken milk = findTaggedFluid(stacks, accepted, ModItemTags.MILK, NeoForgeMod.MILK.get(), reserved);
		if (milk != null)
			return milk;
		return findFluid(stacks, s -> ItemStack.isSameItem(s, stack), reserved);
	}

	@Override
	public CacheHint getCacheHint(IngredientToken token) {
		// Tokens are their own cache hints, so a later query in the batch gets the token back as
		// cacheHint.
		return token instanceof CacheHint hint ? hint : CacheHint.NONE;
	}

	/**
	 * A null resource never matches; acceptance is decided by CfbKitchenTake.accepts on a fresh
	 * stack of the resource.
	 */
	private static boolean matchItem(ItemResource resource, Ingredient ingredient) {
		return resource != null && CfbKitchenTake.accepts(ingredient, resource.toItemStack());
	}

	/** Resolves the stored RS key for a stack: the exact resource first, then any stored variant of the same item. */
	private static ItemResource storedItem(List<ResourceAmount> stacks, ItemStack stack) {
		// Null, empty and structure-void stacks resolve to nothing.
		if (stack == null || stack.isEmpty() || stack.is(Items.STRUCTURE_VOID))
			return null;
		ItemResource key = ItemResource.ofItemStack(stack);
		// The exact key wins if it has stock; otherwise the first variant of the same item in
		// snapshot order is used.
		if (amount(stacks, key) > 0L)
			return key;
		for (ResourceAmount ra : stacks) {
			if (ra.resource() instanceof ItemResource ir && ir.item() == key.item()
					&& ir.item() != Items.STRUCTURE_VOID
					&& ra.amount() > 0L)
				return ir;
		}
		return null;
	}

	/**
	 * Sums every entry equal to the key and gives 0 if none is present.
	 */
	private static long amount(List<ResourceAmount> stacks, ItemResource resource) {
		long total = 0L;
		for (ResourceAmount ra : stacks) {
			if (resource.equals(ra.resource()))
				total += ra.amount();
		}
		return total;
	}

	private static long amount(List<ResourceAmount> stacks, FluidResource resource) {
		long total = 0L;
		for (ResourceAmount ra : stacks) {
			if (resource.equals(ra.resource()))
				total += ra.amount();
		}
		return total;
	}

	/**
	 * Each reserved item token for the same resource uses one unit. Example: 3 stored with 2
	 * reserved leaves 1, so true; with 3 reserved, false.
	 */
	private boolean hasUsesLeft(ItemResource resource, long amount, Collection<IngredientToken> reserved) {
		long uses = 0L;
		for (IngredientToken t : reserved) {
			if (t instanceof ItemToken i && resource.equals(i.resource))
				uses++;
		}
		return amount - uses > 0L;
	}

	/**
	 * Offers the first candidate in the tag as the bucket result, but only with a full bucket left
	 * over after reservations. Example: 2500 stored with two reserved tokens leaves 500, which is
	 * under 1000, so null.
	 */
	private IngredientToken findTaggedFluid(List<ResourceAmount> stacks, ItemStack[] candidates, TagKey<Item> tag,
			Fluid fluid, Collection<IngredientToken> reserved) {
		if (fluid == null || fluid == Fluids.EMPTY)
			return null;
		FluidResource resource = new FluidResource(fluid);
		if (amount(stacks, resource) - reservedFluid(resource, reserved) < BUCKET)
			return null;
		for (ItemStack s : candidates) {
			if (s.is(tag))
				return new FluidToken(resource, s.copyWithCount(1));
		}
		return null;
	}

	/**
	 * Returns the first fluid entry in snapshot order with at least a bucket left after
	 * reservations. Fluids whose bucket stack is empty are skipped.
	 */
	private IngredientToken findFluid(List<ResourceAmount> stacks, Predicate<ItemStack> matches,
			Collection<IngredientToken> reserved) {
		for (ResourceAmount ra : stacks) {
			if (ra.resource() instanceof FluidResource fr && ra.amount() >= BUCKET) {
				ItemStack bucket = new ItemStack(fr.fluid().getBucket());
				if (!bucket.isEmpty() && matches.test(bucket)
						&& ra.amount() - reservedFluid(fr, reserved) >= BUCKET)
					return new FluidToken(fr, bucket);
			}
		}
		return null;
	}

	/**
	 * Each reserved fluid token of the same fluid holds one bucket, whatever its result item.
	 */
	private long reservedFluid(FluidResource resource, Collection<IngredientToken> reserved) {
		long total = 0L;
		for (IngredientToken t : reserved) {
			if (t instanceof FluidToken f && resource.equals(f.fluidKey))
				total += BUCKET;
		}
		return total;
	}

	/**
	 * Stands for one unit of an exact stored item. It is its own cache hint, and its methods act
	 * on live storage rather than the snapshot.
	 */
	private final class ItemToken implements IngredientToken, CacheHint {
		private final ItemResource resource;

		private ItemToken(ItemResource resource) {
			this.resource = resource;
		}

		@Override
		public ItemStack peek() {
			RootStorage st = storage();
			if (st == null)
				return ItemStack.EMPTY;
			long n = st.get(resource);
			// The count is clamped to int range, because storage amounts are longs.
			return n > 0L ? resource.toItemStack((int) Math.min(n, Integer.MAX_VALUE)) : ItemStack.EMPTY;
		}

		@Override
		public ItemStack consume() {
			RootStorage st = storage();
			if (st == null)
				return ItemStack.EMPTY;
			// Takes only one unit per consume, to match the one-use-per-token count in
			// hasUsesLeft.
			long x = st.extract(resource, 1L, Action.EXECUTE, Actor.EMPTY);
			if (x <= 0L)
				return ItemStack.EMPTY;
			invalidate();
			return resource.toItemStack(x);
		}

		@Override
		public ItemStack restore(ItemStack leftover) {
			RootStorage st = storage();
			if (st == null || leftover.isEmpty())
				return leftover;
			// The leftover goes back under its own key, which need not be the token's resource.
			ItemResource res = ItemResource.ofItemStack(leftover);
			long ins = st.insert(res, leftover.getCount(), Action.EXECUTE, Actor.EMPTY);
			if (ins > 0L)
				invalidate();
			// Returns whatever storage did not accept. Example: a leftover of 5 with 3 inserted
			// returns a stack of 2.
			if (ins >= leftover.getCount())
				return ItemStack.EMPTY;
			ItemStack rest = leftover.copy();
			rest.shrink((int) ins);
			return rest;
		}
	}

	/**
	 * Stands for one bucket of a stored fluid; consuming it hands out a copy of resultItem, such
	 * as a water or milk bucket item.
	 */
	private final class FluidToken implements IngredientToken, CacheHint {
		private final FluidResource fluidKey;
		private final ItemStack resultItem;

		private FluidToken(FluidResource key, ItemStack resultItem) {
			this.fluidKey = key;
			this.resultItem = resultItem;
		}

		@Override
		public ItemStack peek() {
			RootStorage st = storage();
			if (st == null)
				return ItemStack.EMPTY;
			// Reports the result item only while a full bucket is stored.
			return st.get(fluidKey) >= BUCKET ? resultItem.copy() : ItemStack.EMPTY;
		}

		@Override
		public ItemStack consume() {
			RootStorage st = storage();
			if (st == null)
				return ItemStack.EMPTY;
			long x = st.extract(fluidKey, BUCKET, Action.EXECUTE, Actor.EMPTY);
			// A partial bucket is put back rather than consumed.
			if (x < BUCKET) {
				if (x > 0L)
					st.insert(fluidKey, x, Action.EXECUTE, Actor.EMPTY);
				// Invalidated on this path too, because a partial extract and re-insert may have
				// touched storage.
				invalidate();
				return ItemStack.EMPTY;
			}
			invalidate();
			return resultItem.copy();
		}

		@Override
		public ItemStack restore(ItemStack leftover) {
			if (leftover.isEmpty())
				return ItemStack.EMPTY;
			RootStorage st = storage();
			if (st == null)
				return leftover;
			// A leftover equal to the result item puts one bucket of fluid back.
			if (ItemStack.isSameItemSameComponents(leftover, resultItem)) {
				st.insert(fluidKey, BUCKET, Action.EXECUTE, Actor.EMPTY);
				invalidate();
				return ItemStack.EMPTY;
			}
			return ItemStack.EMPTY;
		}
	}
}

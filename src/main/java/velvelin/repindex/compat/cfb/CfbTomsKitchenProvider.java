/*
 * Finds kitchen ingredients through a TOM's storage terminal linked to a remote terminal. Each
 * token stands for one item. Lookups compare TomsCrafts.available with the number of matching
 * reserved tokens. Consuming pulls one item from the terminal, or crafts one and pulls it if the
 * pull returns nothing, and restore pushes leftovers back.
 */
package velvelin.repindex.compat.cfb;

import java.util.Collection;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.toms.TomsCrafts;
import velvelin.repindex.compat.toms.TomsTerminals;

/** Ingredient backend for a TOM's storage terminal; items not in stock are crafted on consume. */
public final class CfbTomsKitchenProvider implements KitchenItemProvider {
	private final RemoteTerminalBlockEntity terminal;

	public CfbTomsKitchenProvider(RemoteTerminalBlockEntity terminal) {
		this.terminal = terminal;
	}

	@Override
	public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		// Reuse a cached item only when the current query still accepts exactly that item and one use remains after
		// reservations.
		if (cacheHint instanceof Token same && CfbKitchenTake.accepts(ingredient, same.stack) && hasUsesLeft(same.stack, reserved))
			return new Token(same.stack);
		// Candidates come in CfbKitchenTake.ranked order; the first with more available than
		// reserved wins.
		for (ItemStack candidate : CfbKitchenTake.ranked(ingredient)) {
			if (!candidate.isEmpty()
					&& TomsCrafts.available(terminal, candidate) > reserved(candidate, reserved))
				return new Token(candidate.copyWithCount(1));
		}
		return null;
	}

	@Override
	public IngredientToken findIngredient(ItemStack stack, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		// Null, empty, or no supply beyond reservations gives no token. Example: 2 available with
		// 2 reserved returns null.
		if (stack == null || stack.isEmpty() || TomsCrafts.available(terminal, stack) <= reserved(stack, reserved))
			return null;
		return new Token(stack.copyWithCount(1));
	}

	@Override
	public CacheHint getCacheHint(IngredientToken token) {
		return token instanceof CacheHint hint ? hint : CacheHint.NONE;
	}

	private boolean hasUsesLeft(ItemStack stack, Collection<IngredientToken> reserved) {
		return TomsCrafts.available(terminal, stack) > reserved(stack, reserved);
	}

	/**
	 * Counts reserved tokens whose item and components both equal the stack's.
	 */
	private static long reserved(ItemStack stack, Collection<IngredientToken> reserved) {
		long count = 0L;
		for (IngredientToken token : reserved) {
			if (token instanceof Token t && ItemStack.isSameItemSameComponents(t.stack, stack))
				count++;
		}
		return count;
	}

	private final class Token implements IngredientToken, CacheHint {
		private final ItemStack stack;

		private Token(ItemStack stack) {
			this.stack = stack;
		}

		@Override
		public ItemStack peek() {
			long count = TomsCrafts.available(terminal, stack);
			// Clamped to int range, because the available count is a long.
			return count > 0L ? stack.copyWithCount((int) Math.min(count, Integer.MAX_VALUE)) : ItemStack.EMPTY;
		}

		@Override
		public ItemStack consume() {
			ItemStack taken = TomsTerminals.pull(terminal, stack, 1);
			if (!taken.isEmpty())
				return taken;
			// Nothing stored: craft one and pull it.
			return TomsCrafts.craftAndPull(terminal, stack, 1);
		}

		@Override
		public ItemStack restore(ItemStack leftover) {
			// Returns whatever the push hands back as not stored.
			return TomsTerminals.push(terminal, leftover);
		}
	}
}

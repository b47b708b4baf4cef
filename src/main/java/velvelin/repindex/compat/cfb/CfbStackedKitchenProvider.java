/*
 * Combines several kitchen providers into one, trying them in list order. Tokens and hints are
 * wrapped with the index of the part that made them. Lookups can then send a hint back to its
 * part, and pass each part only its own unwrapped reservations. Token operations forward to the
 * inner token unchanged.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Chains several providers. Tokens and hints carry the index of the part that produced them, so each part only sees
 * its own reservations.
 */
public final class CfbStackedKitchenProvider implements KitchenItemProvider {
	/**
	 * Fixed copy of the parts; the indexes stored in tokens and hints refer to positions in this
	 * list.
	 */
	private final List<KitchenItemProvider> parts;

	public CfbStackedKitchenProvider(List<KitchenItemProvider> parts) {
		this.parts = List.copyOf(parts);
	}

	public List<KitchenItemProvider> parts() {
		return parts;
	}

	@Override
	public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		// The hinted part is tried first with its own hint; otherwise parts are
		// tried in order and the first match wins.
		if (cacheHint instanceof Hint hint) {
			// If the hinted part fails with its hint, the loop below retries it with no hint in
			// its usual turn.
			IngredientToken token = findIn(hint.index, ingredient, reserved, hint.inner);
			if (token != null)
				return token;
		}

		// List order sets priority: an earlier part wins even if a later part also has the item.
		for (int i = 0; i < parts.size(); i++) {
			IngredientToken token = findIn(i, ingredient, reserved, CacheHint.NONE);
			if (token != null)
				return token;
		}
		return null;
	}

	@Override
	public IngredientToken findIngredient(ItemStack stack, Collection<IngredientToken> reserved, CacheHint cacheHint) {
		// Same hinted-then-ordered search as the Ingredient overload.
		if (cacheHint instanceof Hint hint) {
			IngredientToken token = findStackIn(hint.index, stack, reserved, hint.inner);
			if (token != null)
				return token;
		}

		for (int i = 0; i < parts.size(); i++) {
			IngredientToken token = findStackIn(i, stack, reserved, CacheHint.NONE);
			if (token != null)
				return token;
		}
		return null;
	}

	@Override
	public CacheHint getCacheHint(IngredientToken token) {
		// The inner part's hint is wrapped with the part index, so the next lookup can route it
		// back; foreign tokens get no hint.
		if (token instanceof Token t)
			return new Hint(t.index, parts.get(t.index).getCacheHint(t.inner));
		return CacheHint.NONE;
	}

	private IngredientToken findIn(int index, Ingredient ingredient, Collection<IngredientToken> reserved,
			CacheHint cacheHint) {
		// The part sees only tokens it made, unwrapped, so its own reservation counts stay
		// correct.
		IngredientToken inner = parts.get(index).findIngredient(ingredient, innerTokens(reserved, index), cacheHint);
		return inner == null ? null : new Token(index, inner);
	}

	private IngredientToken findStackIn(int index, ItemStack stack, Collection<IngredientToken> reserved,
			CacheHint cacheHint) {
		IngredientToken inner = parts.get(index).findIngredient(stack, innerTokens(reserved, index), cacheHint);
		return inner == null ? null : new Token(index, inner);
	}

	/**
	 * Tokens not made by this provider, or made for another index, are left out.
	 */
	private static Collection<IngredientToken> innerTokens(Collection<IngredientToken> reserved, int index) {
		List<IngredientToken> inner = new ArrayList<>();
		for (IngredientToken token : reserved) {
			if (token instanceof Token t && t.index == index)
				inner.add(t.inner);
		}
		return inner;
	}

	private record Hint(int index, CacheHint inner) implements CacheHint {
	}

	/**
	 * Keeps the part index for reservation filtering and hint routing; all operations forward to
	 * the inner token.
	 */
	private record Token(int index, IngredientToken inner) implements IngredientToken {
		@Override
		public ItemStack peek() {
			return inner.peek();
		}

		@Override
		public ItemStack consume() {
			return inner.consume();
		}

		@Override
		public ItemStack restore(ItemStack stack) {
			return inner.restore(stack);
		}
	}
}

/*
 * Pairs a remote terminal with another kitchen item provider. Every ingredient lookup and cache
 * hint is passed unchanged to the wrapped provider, so the only added behavior is the terminal()
 * accessor.
 */
package velvelin.repindex.compat.cfb;

import java.util.Collection;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import velvelin.repindex.block.RemoteTerminalBlockEntity;

/**
 * Kitchen item provider bound to a remote terminal; all lookups are delegated to the wrapped provider.
 */
final class CfbRemoteKitchenProvider implements KitchenItemProvider {
	/**
	 * Held only to be returned by terminal(); none of the lookups read it.
	 */
	private final RemoteTerminalBlockEntity terminal;
	private final KitchenItemProvider inner;

	CfbRemoteKitchenProvider(RemoteTerminalBlockEntity terminal, KitchenItemProvider inner) {
		this.terminal = terminal;
		this.inner = inner;
	}

	RemoteTerminalBlockEntity terminal() {
		return terminal;
	}

	@Override
	public IngredientToken findIngredient(Ingredient ingredient, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint) {
		// Which tokens in ingredientTokens are skipped, and which token is returned, is decided
		// entirely by the wrapped provider.
		return inner.findIngredient(ingredient, ingredientTokens, cacheHint);
	}

	@Override
	public IngredientToken findIngredient(ItemStack itemStack, Collection<IngredientToken> ingredientTokens, CacheHint cacheHint) {
		return inner.findIngredient(itemStack, ingredientTokens, cacheHint);
	}

	@Override
	public CacheHint getCacheHint(IngredientToken ingredientToken) {
		return inner.getCacheHint(ingredientToken);
	}
}

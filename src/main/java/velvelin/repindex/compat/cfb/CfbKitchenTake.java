package velvelin.repindex.compat.cfb;

import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.CacheHint;
import net.blay09.mods.cookingforblockheads.api.IngredientToken;
import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.blay09.mods.cookingforblockheads.crafting.CraftingContext;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.items.IItemHandler;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.toms.TomsTerminals;

/**
 * Counting and pulling of ingredient stacks for kitchen crafting: from the kitchen's own providers, the terminal
 * inventory and the attached Tom's Storage, AE2 and Refined Storage networks.
 */
final class CfbKitchenTake {
	private CfbKitchenTake() {
	}

	/**
	 * Sums the terminal inventory and each loaded network into a long, then clamps to
	 * Integer.MAX_VALUE, so several large networks cannot wrap the count negative.
	 */
	static int have(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		if (stack == null || stack.isEmpty())
			return 0;
		long total = rt(terminal, stack);
		if (ModList.get().isLoaded("toms_storage"))
			total += TomsTerminals.count(terminal, stack);
		if (ModList.get().isLoaded("ae2"))
			total += CfbAe2Craft.stocked(terminal, stack);
		if (ModList.get().isLoaded("refinedstorage"))
			total += CfbRsCraft.stocked(terminal, stack);
		return (int) Math.min(total, Integer.MAX_VALUE);
	}

	static boolean stackable(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getMaxStackSize() > 1;
	}

	static boolean waitForNetwork(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.is(Tags.Items.BUCKETS_MILK);
	}

	static boolean external(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		// True for milk buckets or for any item AE2/RS is currently processing.
		return waitForNetwork(stack) || CfbNetworkCraft.processing(terminal, stack);
	}

	static int networkHave(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		if (terminal == null || stack == null || stack.isEmpty())
			return 0;
		long total = 0;
		if (ModList.get().isLoaded("ae2"))
			total += CfbAe2Craft.stocked(terminal, stack);
		if (ModList.get().isLoaded("refinedstorage"))
			total += CfbRsCraft.stocked(terminal, stack);
		return (int) Math.min(total, Integer.MAX_VALUE);
	}

	static boolean waiting(RemoteTerminalBlockEntity terminal, ItemStack stack, int need) {
		if (stack == null || stack.isEmpty() || need <= 0)
			return false;
		// Only milk buckets, or stacks with an open AE2/RS request, can be waiting. They wait
		// while network stock is below need; the terminal and Tom's Storage are not counted here.
		if (!waitForNetwork(stack) && !requesting(terminal, stack))
			return false;
		return networkHave(terminal, stack) < need;
	}

	static boolean requesting(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		if (terminal == null || stack == null || stack.isEmpty())
			return false;
		if (ModList.get().isLoaded("ae2") && CfbAe2Craft.requesting(terminal, stack))
			return true;
		return ModList.get().isLoaded("refinedstorage") && CfbRsCraft.requesting(terminal, stack);
	}

	static ItemStack takeNetwork(RemoteTerminalBlockEntity terminal, ItemStack wanted, int amount) {
		if (terminal == null || wanted == null || wanted.isEmpty() || amount <= 0)
			return ItemStack.EMPTY;
		// merge keeps one stack, so no more than a stack is taken.
		amount = Math.min(amount, wanted.getMaxStackSize());
		ItemStack collected = ItemStack.EMPTY;
		if (ModList.get().isLoaded("ae2"))
			collected = merge(collected, CfbAe2Craft.extract(terminal, wanted, amount));
		// RS is asked only for the remainder AE2 did not supply.
		if (collected.getCount() < amount && ModList.get().isLoaded("refinedstorage"))
			collected = merge(collected, CfbRsCraft.extract(terminal, wanted, amount - collected.getCount()));
		return collected;
	}

	static boolean milkIngredient(Ingredient ingredient) {
		if (ingredient == null || ingredient.isEmpty())
			return false;
		for (ItemStack stack : ingredient.getItems()) {
			if (!stack.isEmpty() && (stack.is(Tags.Items.DRINKS_MILK) || stack.is(Tags.Items.BUCKETS_MILK)))
				return true;
		}
		return false;
	}

	static boolean accepts(Ingredient ingredient, ItemStack stack) {
		if (ingredient == null || stack == null || stack.isEmpty())
			return false;
		if (ingredient.test(stack))
			return true;
		// Any milk bucket satisfies an ingredient that lists a milk drink or milk bucket, even
		// when the ingredient's own test rejects it.
		return milkIngredient(ingredient) && stack.is(Tags.Items.BUCKETS_MILK);
	}

	static List<ItemStack> ranked(Ingredient ingredient) {
		List<ItemStack> first = new ArrayList<>();
		List<ItemStack> last = new ArrayList<>();
		if (ingredient == null || ingredient.isEmpty())
			return first;
		boolean milk = milkIngredient(ingredient);
		boolean sawBucket = false;
		for (ItemStack stack : ingredient.getItems()) {
			if (stack.isEmpty())
				continue;
			// Milk buckets go to the front, so buckets listed later come first. Other stackable
			// variants keep their order, and non-stackable ones are appended after all of them.
			if (milk && stack.is(Tags.Items.BUCKETS_MILK)) {
				sawBucket = true;
				first.add(0, stack);
			} else if (stackable(stack))
				first.add(stack);
			else
				last.add(stack);
		}
		// A milk ingredient that lists only drinks still gets a vanilla milk bucket at the front,
		// matching what accepts() lets through.
		if (milk && !sawBucket)
			first.add(0, new ItemStack(Items.MILK_BUCKET));
		first.addAll(last);
		return first;
	}

	/**
	 * Returns the count of the single best-stocked variant, not the sum over variants. One recipe
	 * slot is filled from one variant only.
	 */
	static int have(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		if (ingredient == null || ingredient.isEmpty())
			return 0;
		int best = 0;
		for (ItemStack stack : ranked(ingredient)) {
			if (!stack.isEmpty())
				best = Math.max(best, have(terminal, stack));
		}
		return best;
	}

	static int have(ServerPlayer player, Kitchen kitchen, RemoteTerminalBlockEntity terminal, ItemStack stack,
			int limit) {
		int kitchenHave = CfbKitchenPotContainers.available(player, kitchen, stack, limit);
		int networkHave = have(terminal, stack);
		// Takes the larger of the two sources rather than their sum.
		return Math.max(kitchenHave, networkHave);
	}

	static ItemStack take(ServerPlayer player, Kitchen kitchen, RemoteTerminalBlockEntity terminal, ItemStack wanted,
			int amount) {
		return take(player, kitchen, terminal, wanted, amount, true);
	}

	static ItemStack take(ServerPlayer player, Kitchen kitchen, RemoteTerminalBlockEntity terminal, ItemStack wanted,
			int amount, boolean kitchenFirst) {
		if (wanted == null || wanted.isEmpty() || amount <= 0)
			return ItemStack.EMPTY;
		// merge keeps one stack, so no more than a stack is taken.
		amount = Math.min(amount, wanted.getMaxStackSize());
		ItemStack collected = ItemStack.EMPTY;
		if (kitchenFirst)
			collected = merge(collected, fromKitchen(player, kitchen, wanted, amount));
		// The other source is asked only when the first gave nothing: the kitchen matches by item
		// alone, so the two could give different variants, and merge keeps one. A short result is
		// topped up on a later call.
		if (collected.isEmpty())
			collected = merge(collected, fromNetwork(terminal, wanted, amount - collected.getCount()));
		if (!kitchenFirst && collected.isEmpty())
			collected = merge(collected, fromKitchen(player, kitchen, wanted, amount - collected.getCount()));
		return collected;
	}

	/** Stock-only terminal sources. */
	private static ItemStack fromNetwork(RemoteTerminalBlockEntity terminal, ItemStack wanted, int amount) {
		ItemStack collected = fromRt(terminal, wanted, amount);
		if (collected.getCount() >= amount)
			return collected;
		if (ModList.get().isLoaded("toms_storage")) {
			collected = merge(collected, TomsTerminals.pull(terminal, wanted, amount - collected.getCount()));
			if (collected.getCount() >= amount)
				return collected;
		}
		if (ModList.get().isLoaded("ae2")) {
			collected = merge(collected, CfbAe2Craft.extract(terminal, wanted, amount - collected.getCount()));
			if (collected.getCount() >= amount)
				return collected;
		}
		if (ModList.get().isLoaded("refinedstorage"))
			collected = merge(collected, CfbRsCraft.extract(terminal, wanted, amount - collected.getCount()));
		return collected;
	}

	/**
	 * Kitchen pull: ask providers for a token, then let the provider consume it.
	 */
	private static ItemStack fromKitchen(ServerPlayer player, Kitchen kitchen, ItemStack wanted, int amount) {
		if (player == null || kitchen == null || amount <= 0)
			return ItemStack.EMPTY;
		CraftingContext context = new CraftingContext(kitchen, player);
		Ingredient ingredient = Ingredient.of(wanted);
		List<IngredientToken> used = new ArrayList<>();
		ItemStack collected = ItemStack.EMPTY;
		// Each round consumes one token and adds it to used, so providers skip it on the next
		// search. The loop ends when no provider offers a token, a token holds another variant than
		// the one collected (merge keeps one), or a token yields nothing.
		while (collected.getCount() < amount) {
			IngredientToken token = find(context, ingredient, used);
			if (token == null || !collected.isEmpty() && !ItemStack.isSameItemSameComponents(collected, token.peek()))
				break;
			ItemStack got = token.consume();
			if (got.isEmpty())
				break;
			used.add(token);
			collected = merge(collected, got);
		}
		return collected;
	}

	private static IngredientToken find(CraftingContext context, Ingredient ingredient, List<IngredientToken> used) {
		// The first provider in context order that returns a token wins. Later providers are not
		// consulted.
		for (KitchenItemProvider provider : context.getItemProviders()) {
			IngredientToken token = provider.findIngredient(ingredient, used, CacheHint.NONE);
			if (token != null)
				return token;
		}
		return null;
	}

	/**
	 * Extracts matching stacks out of the terminal inventory.
	 */
	private static ItemStack fromRt(RemoteTerminalBlockEntity terminal, ItemStack wanted, int amount) {
		IItemHandler handler = terminal == null ? null : terminal.itemHandler(null);
		if (handler == null || amount <= 0)
			return ItemStack.EMPTY;
		ItemStack collected = ItemStack.EMPTY;
		for (int slot = 0; slot < handler.getSlots() && collected.getCount() < amount; slot++) {
			ItemStack have = handler.getStackInSlot(slot);
			// Only the wanted item with the same components is extracted, as merge keeps one variant.
			// Differently tagged stacks of that item stay for the kitchen, which takes them by item.
			if (have.isEmpty() || !ItemStack.isSameItemSameComponents(have, wanted))
				continue;
			collected = merge(collected, handler.extractItem(slot, amount - collected.getCount(), false));
		}
		return collected;
	}

	/** Count matching stacks inside the terminal inventory. */
	private static int rt(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		IItemHandler handler = terminal == null ? null : terminal.itemHandler(null);
		if (handler == null)
			return 0;
		int total = 0;
		for (int slot = 0; slot < handler.getSlots(); slot++) {
			ItemStack have = handler.getStackInSlot(slot);
			if (have.isEmpty() || (!ItemStack.isSameItemSameComponents(have, stack) && !have.is(stack.getItem())))
				continue;
			total += have.getCount();
		}
		return total;
	}

	/** Merge helper that drops entire incompatible source stacks instead of replacing the accumulator. */
	private static ItemStack merge(ItemStack into, ItemStack extra) {
		if (extra == null || extra.isEmpty())
			return into == null ? ItemStack.EMPTY : into;
		if (into == null || into.isEmpty())
			return extra.copy();
		if (!ItemStack.isSameItemSameComponents(into, extra))
			return into;
		int room = Math.max(0, into.getMaxStackSize() - into.getCount());
		if (room > 0)
			into.grow(Math.min(room, extra.getCount()));
		return into;
	}
}

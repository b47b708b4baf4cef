/*
 * Drives a cooking pot block entity from a remote terminal that belongs to a kitchen. run resolves
 * a pot recipe and the kitchen, queues it with CfbKitchenFinish and lets that class process the
 * pot. CfbKitchenFinish then calls fill once per step. fill pulls each non-empty ingredient from
 * the network or the kitchen into the pot slot of that ingredient's index, and puts the recipe's
 * container into slot 7. What does not fit is handed back. fill records every amount fed in
 * per-player progress kept by CfbKitchenFinish, and returns how many whole pots the pot now holds.
 */
package velvelin.repindex.compat.cfb;

import net.blay09.mods.cookingforblockheads.api.Kitchen;
import net.blay09.mods.cookingforblockheads.crafting.KitchenImpl;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.ItemStackHandler;

import velvelin.repindex.block.RemoteTerminalBlockEntity;

import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;

/** Cooking Pot handling in the remote drive. */
final class CfbKitchenPotDrive {
	private CfbKitchenPotDrive() {
	}

	/**
	 * Because of short-circuit evaluation, isPot is never consulted when the farmersdelight mod is
	 * absent.
	 */
	static boolean handles(Recipe<?> recipe) {
		return ModList.get().isLoaded("farmersdelight")
				&& CfbKitchenPotContainers.isPot(recipe);
	}

	/**
	 * Returns without effect on a null player or id, an unknown recipe, a recipe that is not a pot
	 * recipe, or when no kitchen is found. A null station falls back to the player's kitchen from
	 * CfbKitchenFinish.
	 */
	static void run(ServerPlayer player, ResourceLocation id, boolean all,
			Kitchen station) {
		if (player == null || id == null) {
			return;
		}
		RecipeHolder<?> holder = player.level().getRecipeManager().byKey(id).orElse(null);
		if (holder == null || !handles(holder.value())) {
			return;
		}
		Kitchen kitchen = station != null ? station : CfbKitchenFinish.kitchen(player);
		if (kitchen == null) {
			return;
		}
		CfbKitchenFinish.enqueue(player, id, all, asImpl(kitchen));
		CfbKitchenFinish.processPot(player);
	}

	/**
	 * Stock the pot one step toward the whole batch.
	 *
	 * @return the whole pots complete now
	 */
	static int fill(ServerPlayer player, Kitchen station, Recipe<?> recipe,
			int batch) {
		// A zero or negative batch and every missing argument count as zero whole pots stocked.
		if (player == null || station == null || !handles(recipe) || batch <= 0) {
			return 0;
		}
		RemoteTerminalBlockEntity drive =
				CfbKitchenQueue.findTerminal(player, station);
		CookingPotBlockEntity pot =
				CfbKitchenPotContainers.pot(player, station);
		// Without a usable terminal in the kitchen there is nothing to drive the pot from.
		if (drive == null || pot == null || !accepts(pot, recipe)) {
			return 0;
		}
		// An occupied pot is fed only while CfbKitchenFinish reports a fill under way for this
		// player.
		if (CfbKitchenPotContainers.occupied(player, station)
				&& !CfbKitchenFinish.filling(player)) {
			return 0;
		}
		// idx counts only non-empty ingredients. It is both the progress index in CfbKitchenFinish
		// and the pot input slot. For ingredients [A, empty, B], A uses index and slot 0 and B
		// uses 1.
		int idx = 0;
		for (Ingredient ing : recipe.getIngredients()) {
			if (ing.isEmpty()) {
				continue;
			}
			// The amount still owed for this ingredient across the whole batch, after what earlier
			// steps already fed.
			int feed = CfbKitchenFinish.ingFeedLeft(player, idx, batch);
			if (feed <= 0) {
				idx++;
				continue;
			}
			ItemStack want = pick(player, station, drive, ing);
			if (want.isEmpty()) {
				idx++;
				continue;
			}
			// An ingredient whose take is already pending on the drive is skipped this step and
			// tried again on a later call.
			if (CfbKitchenTake.waiting(drive, want, feed)) {
				idx++;
				continue;
			}
			// Items the network must supply, or that the drive is already requesting, come through
			// takeNetwork instead of the kitchen take.
			boolean external = CfbKitchenTake.waitForNetwork(want)
					|| CfbKitchenTake.requesting(drive, want);
			// Unstackable ingredients go in one per step, and only while the pot holds none of
			// them. Feeding a batch of 3 therefore takes three separate steps.
			if (!CfbKitchenTake.stackable(want)) {
				if (matching(pot, ing) > 0) {
					idx++;
					continue;
				}
				feed = Math.min(feed, 1);
			}
			ItemStack got = external
					? CfbKitchenTake.takeNetwork(drive, want, feed)
					: CfbKitchenTake.take(player, station, drive, want, feed, false);
			int fed = got.getCount();
			if (!got.isEmpty()) {
				// Only what the slot accepted counts as fed. If 5 are taken and 2 do not fit, fed
				// is 3 and the 2 go back through giveBack.
				ItemStack left = insertInputs(pot, idx, got);
				fed -= left.getCount();
				if (!left.isEmpty()) {
					giveBack(player, station, drive, left);
				}
			}
			// Recorded even when zero, so that the progress entry for this index reflects this
			// step.
			CfbKitchenFinish.noteIngFed(player, idx, fed);
			idx++;
		}
		// The container the recipe needs is fed into slot 7, and is tracked separately from the
		// ingredients through the vessel counters.
		ItemStack box = CfbKitchenPotContainers.of(recipe);
		int boxNeed = CfbKitchenFinish.vesselFeedLeft(player, batch);
		if (!box.isEmpty() && boxNeed > 0) {
			ItemStack got = CfbKitchenTake.take(player, station, drive, box, boxNeed, false);
			int fed = got.getCount();
			if (!got.isEmpty()) {
				ItemStack left = pot.getInventory().insertItem(7, got, false);
				fed -= left.getCount();
				if (!left.isEmpty()) {
					giveBack(player, station, drive, left);
				}
			}
			CfbKitchenFinish.noteVesselFed(player, fed);
		}
		return stocked(player, pot, recipe, batch);
	}

	/**
	 * Refuses a pot holding any item in slots 0–5 that no non-empty ingredient of the recipe
	 * accepts. An empty pot always accepts.
	 */
	private static boolean accepts(CookingPotBlockEntity pot, Recipe<?> recipe) {
		ItemStackHandler inv = pot.getInventory();
		for (int i = 0; i < 6; i++) {
			ItemStack existing = inv.getStackInSlot(i);
			if (existing.isEmpty()) {
				continue;
			}
			boolean match = false;
			for (Ingredient ing : recipe.getIngredients()) {
				if (!ing.isEmpty() && ing.test(existing)) {
					match = true;
					break;
				}
			}
			if (!match) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the whole pots the pot's contents cover. Ingredients claim items greedily in recipe
	 * order from a copy of the slot counts, each taking at most batch, so two ingredients matching
	 * the same item cannot both count it. With batch 3, ingredients A and B both matching carrots,
	 * and 4 carrots in slot 0, A claims 3 and B claims 1, giving 1 whole pot.
	 */
	private static int stocked(ServerPlayer player, CookingPotBlockEntity pot,
			Recipe<?> recipe, int batch) {
		if (pot == null) {
			return 0;
		}
		int whole = batch;
		ItemStackHandler inv = pot.getInventory();
		int[] left = new int[6];
		for (int i = 0; i < left.length; i++) {
			left[i] = inv.getStackInSlot(i).getCount();
		}
		int idx = 0;
		for (Ingredient ing : recipe.getIngredients()) {
			if (ing.isEmpty()) {
				continue;
			}
			int count = 0;
			boolean unstackable = true;
			for (int i = 0; i < left.length && count < batch; i++) {
				ItemStack here = inv.getStackInSlot(i);
				if (left[i] <= 0 || here.isEmpty() || !ing.test(here)) {
					continue;
				}
				if (CfbKitchenTake.stackable(here)) {
					unstackable = false;
				}
				int take = Math.min(left[i], batch - count);
				left[i] -= take;
				count += take;
			}
			// When no stackable stack matched, including when nothing matched, the count is raised
			// to the amount recorded as fed for this index.
			if (unstackable) {
				count = Math.max(count, CfbKitchenFinish.ingFed(player, idx));
			}
			whole = Math.min(whole, count);
			idx++;
		}
		// The container in slot 7 also caps the result, and only an exact item-and-components
		// match counts.
		ItemStack box = CfbKitchenPotContainers.of(recipe);
		if (!box.isEmpty()) {
			ItemStack stuck = inv.getStackInSlot(7);
			int have = !stuck.isEmpty() && ItemStack.isSameItemSameComponents(stuck, box)
					? stuck.getCount() : 0;
			whole = Math.min(whole, have);
		}
		return whole;
	}

	/**
	 * Chooses the single-item stack to request for an ingredient. The first choice is the
	 * network's pick. Next comes the first ranked option that the player, kitchen or drive has at
	 * least one of. Failing that, the first ranked option at all is used, and EMPTY is returned
	 * only when the ingredient offers nothing.
	 */
	private static ItemStack pick(ServerPlayer player, Kitchen station,
			RemoteTerminalBlockEntity drive, Ingredient ing) {
		CfbNetworkCraft.Need wanted = CfbNetworkCraft.pickNeed(drive, ing, 1);
		if (wanted != null && !wanted.stack().isEmpty()) {
			return wanted.stack();
		}
		for (ItemStack opt : CfbKitchenTake.ranked(ing)) {
			if (!opt.isEmpty() && CfbKitchenTake.have(player, station, drive, opt, 1) > 0) {
				return opt.copyWithCount(1);
			}
		}
		for (ItemStack opt : CfbKitchenTake.ranked(ing)) {
			if (!opt.isEmpty()) {
				return opt.copyWithCount(1);
			}
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Sums the counts of every item in input slots 0–5 that the ingredient accepts.
	 */
	private static int matching(CookingPotBlockEntity pot, Ingredient ing) {
		int total = 0;
		ItemStackHandler inv = pot.getInventory();
		for (int i = 0; i < 6; i++) {
			ItemStack here = inv.getStackInSlot(i);
			if (!here.isEmpty() && ing.test(here)) {
				total += here.getCount();
			}
		}
		return total;
	}

	/**
	 * Works on a copy. Each non-empty ingredient has the slot of its own index, as the pot pairs
	 * each slot with one ingredient: an ingredient listed twice gets two slots, and further
	 * batches stack onto the ingredient's slot. Returns what did not fit.
	 */
	private static ItemStack insertInputs(CookingPotBlockEntity pot, int slot, ItemStack stack) {
		return pot.getInventory().insertItem(slot, stack.copy(), false);
	}

	/**
	 * Returns leftovers in a fixed order: first into the drive, then into the nearest kitchen
	 * storage when the station is a KitchenImpl, and finally into the player's inventory.
	 */
	private static void giveBack(ServerPlayer player, Kitchen station,
			RemoteTerminalBlockEntity drive, ItemStack rest) {
		if (rest.isEmpty()) {
			return;
		}
		if (drive != null) {
			rest = drive.acceptAndDump(rest);
		}
		if (!rest.isEmpty() && station instanceof KitchenImpl kitchen) {
			rest = CfbKitchenInsert.intoNearest(player, kitchen, rest);
		}
		if (!rest.isEmpty()) {
			player.getInventory().placeItemBackInInventory(rest);
		}
	}

	/**
	 * Gives null for any Kitchen that is not a KitchenImpl.
	 */
	private static KitchenImpl asImpl(Kitchen station) {
		return station instanceof KitchenImpl impl ? impl : null;
	}
}

package velvelin.repindex.compat.cfb;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.fml.ModList;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.compat.toms.TomsCrafts;
import velvelin.repindex.compat.toms.TomsTerminals;

/**
 * Network pull/craft facade for Cooking for Blockheads: picks a source for missing ingredients across Tom's Storage,
 * AE2 and Refined Storage, queues crafts and inserts results.
 */
public final class CfbNetworkCraft {
	private CfbNetworkCraft() {
	}

	/** True when Tom's Storage, AE2 or RS has a native craft path for {@code ingredient}. */
	public static boolean nativeCraftable(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		return tomsCraftable(terminal, ingredient) || ae2Native(terminal, ingredient) || rsNative(terminal, ingredient);
	}

	public static boolean tomsCraftable(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		return ModList.get().isLoaded("toms_storage") && TomsCrafts.canCraft(terminal, ingredient);
	}

	public static boolean ae2Native(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		return ModList.get().isLoaded("ae2") && CfbAe2Craft.nativePattern(terminal, ingredient);
	}

	public static boolean rsNative(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		return ModList.get().isLoaded("refinedstorage") && CfbRsCraft.nativePattern(terminal, ingredient);
	}

	/** Concrete stack picked by the first native path that offers one, or EMPTY. */
	public static ItemStack pickNative(RemoteTerminalBlockEntity terminal, Ingredient ingredient) {
		if (tomsCraftable(terminal, ingredient)) {
			ItemStack toms = TomsCrafts.pick(terminal, ingredient);
			if (!toms.isEmpty())
				return toms;
		}
		if (ae2Native(terminal, ingredient)) {
			ItemStack ae2 = CfbAe2Craft.pick(terminal, ingredient);
			if (!ae2.isEmpty())
				return ae2;
		}
		if (rsNative(terminal, ingredient))
			return CfbRsCraft.pick(terminal, ingredient);
		return ItemStack.EMPTY;
	}

	public static Need pickNeed(RemoteTerminalBlockEntity terminal, Ingredient ingredient, int amount) {
		if (ModList.get().isLoaded("toms_storage") && terminal != null && ingredient != null) {
			// Prefer a variant already stocked in full in Tom's Storage.
			for (ItemStack s : CfbKitchenTake.ranked(ingredient)) {
				if (!s.isEmpty() && TomsTerminals.count(terminal, s) >= amount)
					return new Need(Kind.TOMS, s, amount);
			}
		}
		if (tomsCraftable(terminal, ingredient)) {
			ItemStack toms = TomsCrafts.pick(terminal, ingredient);
			// A Tom's craft is used only if it can make the full amount; otherwise AE2 and then RS
			// are tried.
			if (!toms.isEmpty() && TomsCrafts.craftableCount(terminal, toms) >= amount)
				return new Need(Kind.TOMS, toms, amount);
		}
		ItemStack ae2 = ae2Native(terminal, ingredient) ? CfbAe2Craft.pick(terminal, ingredient) : ItemStack.EMPTY;
		// Without a native AE2 pattern, falls back to a variant AE2 has stored. RS follows the
		// same order. Returns null when no source offers anything.
		if (ae2.isEmpty() && ModList.get().isLoaded("ae2"))
			ae2 = CfbAe2Craft.pickStored(terminal, ingredient);
		if (!ae2.isEmpty())
			return new Need(Kind.AE2, ae2, amount);

		ItemStack rs = rsNative(terminal, ingredient) ? CfbRsCraft.pick(terminal, ingredient) : ItemStack.EMPTY;
		if (rs.isEmpty() && ModList.get().isLoaded("refinedstorage"))
			rs = CfbRsCraft.pickStored(terminal, ingredient);
		if (!rs.isEmpty())
			return new Need(Kind.RS, rs, amount);
		return null;
	}

	/** Ask whether AE2/RS currently has a processing/running craft for this item. */
	public static boolean processing(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		if (terminal == null || stack == null || stack.isEmpty())
			return false;
		if (ModList.get().isLoaded("ae2") && CfbAe2Craft.processing(terminal, stack))
			return true;
		return ModList.get().isLoaded("refinedstorage") && CfbRsCraft.processing(terminal, stack);
	}

	public static Need pickNeed(RemoteTerminalBlockEntity terminal, ItemStack stack, int amount) {
		if (stack == null || stack.isEmpty())
			return null;
		return pickNeed(terminal, Ingredient.of(stack), amount);
	}

	/** Queue one missing stack and return how many units the chosen path actually accepted. */
	static int enqueue(ServerPlayer player, RemoteTerminalBlockEntity terminal, Need need) {
		if (need == null || terminal == null)
			return 0;
		// The switch covers every Kind with no default, so adding a Kind needs a new case here.
		// INDEXER always reports 0 accepted.
		return switch (need.kind()) {
			case INDEXER -> 0;
			case TOMS -> enqueueToms(terminal, need);
			case AE2 -> ModList.get().isLoaded("ae2")
					? CfbAe2Craft.enqueue(player, terminal, need.stack(), need.amount()) : 0;
			case RS -> ModList.get().isLoaded("refinedstorage")
					? CfbRsCraft.enqueue(player, terminal, need.stack(), need.amount()) : 0;
		};
	}

	/**
	 * Crafts into Tom's Storage; if nothing was made, reports the full amount when it is already stocked, else 0.
	 */
	private static int enqueueToms(RemoteTerminalBlockEntity terminal, Need need) {
		int made = TomsCrafts.craftIntoStorage(terminal, need.stack(), need.amount());
		if (made > 0)
			return made;
		// When nothing was crafted but stock already covers the request, the full amount is
		// reported as accepted.
		return TomsTerminals.count(terminal, need.stack()) >= need.amount() ? need.amount() : 0;
	}

	/** True while this player still has AE2/RS craft work in flight. */
	public static boolean busy(UUID player) {
		if (player == null)
			return false;
		// Both checks run before combining, so each mod is queried even when the other already
		// reports work.
		boolean ae2 = ModList.get().isLoaded("ae2") && CfbAe2Craft.busy(player);
		boolean rs = ModList.get().isLoaded("refinedstorage") && CfbRsCraft.busy(player);
		return ae2 || rs;
	}

	/// Combined stock signature of the attached networks, memoized per terminal and game tick.
	private static RemoteTerminalBlockEntity lastSigTerminal;
	/**
	 * Single-entry memo shared by all terminals. A different terminal or tick recomputes it and
	 * replaces the entry.
	 */
	private static long lastSigTick = Long.MIN_VALUE, lastSig;

	public static long stockSig(RemoteTerminalBlockEntity terminal) {
		if (terminal == null)
			return 0L;
		// A terminal without a level uses Long.MIN_VALUE as its tick. Repeated calls for that same
		// terminal keep returning the memoized value.
		long tick = terminal.getLevel() == null ? Long.MIN_VALUE : terminal.getLevel().getGameTime();
		if (terminal == lastSigTerminal && tick == lastSigTick)
			return lastSig;
		long sig = 0;
		// Folded as sig*31 + part in the fixed order AE2, RS, Tom's, so a value depends on which
		// mods are loaded. Compare only values taken with the same mod set.
		if (ModList.get().isLoaded("ae2"))
			sig = sig * 31 + CfbAe2Craft.stockSig(terminal);
		if (ModList.get().isLoaded("refinedstorage"))
			sig = sig * 31 + CfbRsCraft.stockSig(terminal);
		if (ModList.get().isLoaded("toms_storage"))
			sig = sig * 31 + TomsTerminals.stockSig(terminal);
		lastSigTerminal = terminal;
		lastSigTick = tick;
		lastSig = sig;
		return sig;
	}

	/// Per-server-tick pump for AE2, RS and the kitchen refresh/finish jobs.
	public static void tick(MinecraftServer server) {
		// AE2 and RS are pumped before the kitchen refresh and finish jobs run on the same tick.
		if (ModList.get().isLoaded("ae2"))
			CfbAe2Craft.tick(server);
		if (ModList.get().isLoaded("refinedstorage"))
			CfbRsCraft.tick(server);
		if (ModList.get().isLoaded("cookingforblockheads")) {
			CfbKitchenRefresh.tick(server);
			CfbKitchenFinish.tick(server);
		}
	}

	/** Output insert: AE2 first, then RS; returns the leftover. */
	public static ItemStack insert(RemoteTerminalBlockEntity terminal, ItemStack stack) {
		if (terminal == null || stack == null || stack.isEmpty())
			return stack == null ? ItemStack.EMPTY : stack;
		ItemStack leftover = stack;
		if (ModList.get().isLoaded("ae2"))
			leftover = CfbAe2Craft.insert(terminal, leftover);
		if (!leftover.isEmpty() && ModList.get().isLoaded("refinedstorage"))
			leftover = CfbRsCraft.insert(terminal, leftover);
		return leftover;
	}

	/** Resets all tracked and cached state. */
	public static void clear() {
		if (ModList.get().isLoaded("ae2"))
			CfbAe2Craft.clear();
		if (ModList.get().isLoaded("refinedstorage"))
			CfbRsCraft.clear();
		if (ModList.get().isLoaded("cookingforblockheads")) {
			CfbKitchenRefresh.clear();
			CfbKitchenDeliver.clear();
			CfbKitchenFinish.clear();
			CfbKitchenProviders.clear();
		}
		if (ModList.get().isLoaded("toms_storage"))
			TomsTerminals.clear();
		// Also drops the memoized signature, so no value from before the reset is returned.
		lastSigTerminal = null;
		lastSigTick = Long.MIN_VALUE;
		lastSig = 0;
	}

	enum Kind {
		INDEXER, TOMS, AE2, RS
	}

	/** One actionable missing item with a concrete stack + needed total. */
	record Need(Kind kind, ItemStack stack, int amount) {
		/**
		 * Normalizes the stack to a count of 1 and the amount to at least 1, so a Need never asks
		 * for zero or a negative amount.
		 */
		Need {
			stack = stack == null ? ItemStack.EMPTY : stack.copyWithCount(1);
			amount = Math.max(1, amount);
		}
	}
}

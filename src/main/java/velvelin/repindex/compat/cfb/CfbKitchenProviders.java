/*
 * Registers the kitchen item provider capability on the remote terminal block entity and builds
 * the provider that backs it. The provider ignores the queried side and calls of. of keeps one
 * merged provider per terminal, reusing it while the terminal's link flags are unchanged. The AE2
 * share state is re-checked only once a cached entry is 20 or more game ticks old. drop and clear
 * discard entries, so the next query rebuilds.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.blay09.mods.cookingforblockheads.ItemHandlerKitchenItemProvider;
import net.blay09.mods.cookingforblockheads.api.KitchenItemProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.block.RemoteTerminalBlockEntity;

/**
 * Publishes the cookingforblockheads:kitchen_item_provider capability on the
 * Remote Terminal, backed by its linked storages and its own item handler.
 */
public final class CfbKitchenProviders {
	/**
	 * Keys are held weakly, so a cached entry does not keep its terminal alive.
	 */
	private static final Map<RemoteTerminalBlockEntity, Held> CACHED =
			new WeakHashMap<>();

	private CfbKitchenProviders() {
	}

	public static void register(RegisterCapabilitiesEvent event) {
		BlockCapability<KitchenItemProvider, Void> cap =
				BlockCapability.createVoid(
						ResourceLocation.fromNamespaceAndPath("cookingforblockheads", "kitchen_item_provider"),
						KitchenItemProvider.class);
		// The side argument is ignored, so every face exposes the same provider.
		event.registerBlockEntity(cap, RepindexRegistry.REMOTE_TERMINAL_BE.get(),
				(terminal, dir) -> of(terminal));
	}

	/** Drop one terminal's cached provider. */
	public static void drop(RemoteTerminalBlockEntity terminal) {
		if (terminal != null) {
			CACHED.remove(terminal);
		}
	}

	/** Forget every cached provider. */
	public static void clear() {
		CACHED.clear();
	}

	/**
	 * The kitchen item provider for one terminal: its linked storages and its
	 * own item handler merged, cached for a short while.
	 */
	public static KitchenItemProvider of(RemoteTerminalBlockEntity terminal) {
		if (terminal == null) {
			return null;
		}
		boolean toms = terminal.tomsLink() != null;
		boolean ae2 = terminal.ae2Link() != null;
		boolean rs = terminal.rsLink() != null;
		Held held = CACHED.get(terminal);
		// A terminal without a level uses tick 0.
		long tick = terminal.getLevel() == null ? 0L : terminal.getLevel().getGameTime();
		// Within 20 ticks the cache is reused without calling sharesAe2. An entry built at tick
		// 100 is returned as is at tick 115, and at tick 125 goes on to the share check below.
		if (held != null && held.toms == toms && held.ae2 == ae2 && held.rs == rs && tick - held.at < 20L) {
			return held.provider;
		}
		boolean share = CfbKitchenStations.sharesAe2(terminal);
		// If the share state has not changed either, the entry's timestamp is refreshed. This buys
		// another 20 ticks before sharesAe2 is asked again.
		if (held != null && held.toms == toms && held.ae2 == ae2 && held.rs == rs && held.share == share) {
			held.at = tick;
			return held.provider;
		}
		KitchenItemProvider fresh = create(terminal);
		// With no backing storage the stale entry is removed and the capability yields null.
		if (fresh == null) {
			CACHED.remove(terminal);
			return null;
		}
		CACHED.put(terminal, new Held(fresh, toms, ae2, rs, share, tick));
		return fresh;
	}

	private static KitchenItemProvider create(RemoteTerminalBlockEntity terminal) {
		// Parts are added in this order, which is also the order they are stacked in: Tom's
		// storage link, the terminal's own handler, AE2, then Refined Storage. Each linked part
		// also needs its mod loaded.
		List<KitchenItemProvider> parts = new ArrayList<>(4);
		if (ModList.get().isLoaded("toms_storage") && terminal.tomsLink() != null) {
			parts.add(new CfbTomsKitchenProvider(terminal));
		}
		IItemHandler direct = terminal.itemHandler(null);
		if (direct != null) {
			parts.add(new ItemHandlerKitchenItemProvider(direct));
		}
		// The AE2 part is left out when sharesAe2 reports that the terminal shares its AE2
		// network.
		if (ModList.get().isLoaded("ae2") && terminal.ae2Link() != null
				&& !CfbKitchenStations.sharesAe2(terminal)) {
			parts.add(new CfbAe2KitchenProvider(terminal));
		}
		if (ModList.get().isLoaded("refinedstorage") && terminal.rsLink() != null) {
			parts.add(new CfbRsKitchenProvider(terminal));
		}
		if (parts.isEmpty()) {
			return null;
		}
		// A single part is used directly rather than wrapped in a stacked provider.
		KitchenItemProvider merged = parts.size() == 1
				? parts.get(0) : new CfbStackedKitchenProvider(parts);
		return new CfbRemoteKitchenProvider(terminal, merged);
	}

	/**
	 * Records which links and which share state the provider was built for, together with the tick
	 * of the last check.
	 */
	private static final class Held {
		private final KitchenItemProvider provider;
		private final boolean toms;
		private final boolean ae2;
		private final boolean rs;
		private final boolean share;
		private long at;

		private Held(KitchenItemProvider provider, boolean toms, boolean ae2,
				boolean rs, boolean share, long at) {
			this.provider = provider;
			this.toms = toms;
			this.ae2 = ae2;
			this.rs = rs;
			this.share = share;
			this.at = at;
		}
	}
}

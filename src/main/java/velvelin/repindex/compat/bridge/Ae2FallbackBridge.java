package velvelin.repindex.compat.bridge;

import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;

import com.buuz135.replication.api.pattern.MatterPattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import velvelin.repindex.block.RemoteTerminalBlockEntity;
import velvelin.repindex.library.PlayerPatternLibraryData;

// Presents a terminal's complete Replication patterns to its linked AE2 grid as a global crafting provider.
// The provider carries no slots or stored items: pushing a pattern just queues a replication order on the
// terminal's bound network.
public final class Ae2FallbackBridge {
    /**
     * Entries hold terminals strongly and leave only through detach or clear, so a terminal that
     * is never detached keeps its provider registered.
     */
    private static final Map<RemoteTerminalBlockEntity, Provider> PROVIDERS = new HashMap<>();

    private Ae2FallbackBridge() {
    }

    // Re-syncs a terminal's provider against its current link and pattern library.
    public static void sync(RemoteTerminalBlockEntity terminal) {
        // The grid is looked up with the range check, so a terminal that moves out of access-point
        // range loses its provider on the next sync.
        IGrid grid = grid(terminal);
        Provider provider = PROVIDERS.get(terminal);
        // detach accepts a terminal with no provider, so this path is harmless when nothing was
        // registered.
        if (grid == null || terminal.bind() == null || FallbackBridges.library(terminal) == null) {
            detach(terminal);
            return;
        }
        // A provider is bound to one grid for its lifetime; when the link now resolves to a
        // different grid, the old registration is removed first so the two grids never share one
        // provider.
        if (provider == null || provider.grid != grid) {
            detach(terminal);
            provider = new Provider(terminal, grid);
            PROVIDERS.put(terminal, provider);
            grid.getCraftingService().addGlobalCraftingProvider(provider);
        }
        // Runs on every sync, including right after registration, so a new provider is filled
        // before the grid first reads it.
        provider.refresh();
    }

    // Unregisters the provider for a terminal.
    public static void detach(RemoteTerminalBlockEntity terminal) {
        Provider provider = PROVIDERS.remove(terminal);
        // Only the map entry is dropped when there is no grid to unregister from.
        if (provider == null || provider.grid == null) {
            return;
        }
        provider.grid.getCraftingService().removeGlobalCraftingProvider(provider);
    }

    // Unregisters every provider.
    public static void clear() {
        // Iterates a copy because detach removes entries from the map.
        for (RemoteTerminalBlockEntity terminal : List.copyOf(PROVIDERS.keySet())) {
            detach(terminal);
        }
    }

    // The AE2 grid a terminal is linked to and in range for; null when unlinked, unloaded, or out of range.
    public static IGrid grid(RemoteTerminalBlockEntity terminal) {
        return gridOf(terminal, true);
    }

    // The AE2 grid a terminal is linked to regardless of range; null when unlinked or unloaded.
    public static IGrid linkedGrid(RemoteTerminalBlockEntity terminal) {
        return gridOf(terminal, false);
    }

    public static IWirelessAccessPoint linkedWap(RemoteTerminalBlockEntity terminal) {
        GlobalPos link = terminal == null ? null : terminal.ae2Link();
        // Unlike gridOf, this accepts a null terminal, and it returns the access point even when
        // that point currently has no grid.
        if (link == null || !(terminal.getLevel() instanceof ServerLevel here)) {
            return null;
        }
        ServerLevel there = here.getServer().getLevel(link.dimension());
        // Checked before getBlockEntity so an unloaded access point counts as no link and is not
        // loaded just for this lookup.
        if (there == null || !there.isLoaded(link.pos())) {
            return null;
        }
        return there.getBlockEntity(link.pos()) instanceof IWirelessAccessPoint wap ? wap : null;
    }

    private static IGrid gridOf(RemoteTerminalBlockEntity terminal, boolean range) {
        GlobalPos link = terminal.ae2Link();
        if (link == null || !(terminal.getLevel() instanceof ServerLevel here)) {
            return null;
        }
        ServerLevel there = here.getServer().getLevel(link.dimension());
        if (there == null || !there.isLoaded(link.pos())) {
            return null;
        }
        // The link may point into another dimension, but with range on, reachable only counts
        // access points in the terminal's own level.
        if (there.getBlockEntity(link.pos()) instanceof IWirelessAccessPoint wap && wap.getGrid() != null) {
            IGrid grid = wap.getGrid();
            // With range off, a grid is returned no matter how far the terminal is.
            return !range || reachable(grid, here, terminal.getBlockPos()) ? grid : null;
        }
        return null;
    }

    // True when an active access point of the grid in the same level covers the position.
    private static boolean reachable(IGrid grid, Level level, BlockPos pos) {
        WirelessAccessPointBlockEntity entity = null;
        double bestDist = Double.MAX_VALUE;
        for (WirelessAccessPointBlockEntity wap : grid.getMachines(WirelessAccessPointBlockEntity.class)) {
            // Inactive access points, and those in other levels, never grant reach.
            if (wap == null || !wap.isActive() || wap.getLocation() == null || wap.getLocation().getLevel() != level) {
                continue;
            }
            BlockPos wapPos = wap.getLocation().getPos();
            double dx = wapPos.getX() + 0.5 - (pos.getX() + 0.5);
            double dy = wapPos.getY() + 0.5 - (pos.getY() + 0.5);
            double dz = wapPos.getZ() + 0.5 - (pos.getZ() + 0.5);
            // Squared distance is compared with the squared range, so no square root is needed.
            double dist = dx * dx + dy * dy + dz * dz;
            // Ranges below 16 blocks are raised to 16; a point reporting range 10 still covers a
            // terminal 15 blocks away (225 <= 256).
            double range = Math.max(16.0, wap.getRange());
            if (dist <= range * range && dist < bestDist) {
                bestDist = dist;
                entity = wap;
            }
        }
        return entity != null;
    }

    private static final class Provider implements ICraftingProvider {
        private final RemoteTerminalBlockEntity terminal;
        private final IGrid grid;
        private List<IPatternDetails> patterns = List.of();
        /**
         * The complete patterns of the last rebuild. Starts null so the first refresh always
         * rebuilds and notifies, even when the library has zero complete patterns.
         */
        private List<MatterPattern> lastComplete;

        private Provider(RemoteTerminalBlockEntity terminal, IGrid grid) {
            this.terminal = terminal;
            this.grid = grid;
        }

        private void refresh() {
            PlayerPatternLibraryData data = FallbackBridges.library(terminal);
            if (data == null) {
                patterns = List.of();
                return;
            }
            List<MatterPattern> complete = data.getCompleteForNetwork(FallbackBridges.owner(terminal));
            if (complete.equals(lastComplete)) {
                return; // Complete patterns unchanged since last refresh.
            }
            lastComplete = complete;

            List<IPatternDetails> next = new ArrayList<>();
            for (MatterPattern pattern : complete) {
                ItemStack stack = pattern.getStack();
                // Empty stacks have no item key, so they are left out rather than published as
                // patterns.
                if (!stack.isEmpty()) {
                    next.add(new Ae2FallbackPattern(stack));
                }
            }
            // An immutable copy is stored, so the list the grid holds cannot change until the next
            // rebuild.
            patterns = List.copyOf(next);
            grid.getCraftingService().refreshGlobalCraftingProvider(this);
        }

        @Override
        public List<IPatternDetails> getAvailablePatterns() {
            return patterns;
        }

        @Override
        public boolean pushPattern(IPatternDetails details, KeyCounter[] inputHolder) {
            // Only patterns built by this provider are accepted; anything else is refused.
            if (!(details instanceof Ae2FallbackPattern pattern)) {
                return false;
            }
            if (FallbackBridges.blocked(terminal, FallbackBridges.Face.AE2) || FallbackBridges.busy(terminal)) {
                return false; // Another face holds the queue lock, or an order from this terminal is pending.
            }
            // Each push queues an order for exactly one item, which matches the single output the
            // pattern advertises.
            if (!FallbackBridges.post(terminal, pattern.stack(), 1)) {
                return false;
            }
            // The lock is stamped only after the order is actually queued, so a failed post never
            // blocks the other faces.
            FallbackBridges.hold(terminal, FallbackBridges.Face.AE2);
            return true;
        }

        @Override
        public boolean isBusy() {
            // Uses the same conditions as pushPattern, so the grid sees the provider as busy
            // whenever a push would be refused.
            return FallbackBridges.blocked(terminal, FallbackBridges.Face.AE2) || FallbackBridges.busy(terminal);
        }
    }

    // A replicatable item posed as an AE2 pattern. It has no inputs, so the grid supplies nothing;
    // pushing it queues a replication order instead (see Provider.pushPattern).
    private record Ae2FallbackPattern(ItemStack stack) implements IPatternDetails {
        private Ae2FallbackPattern(ItemStack stack) {
            // Normalised to one item so the definition and the output always describe a single
            // unit, whatever count the library stack had.
            this.stack = stack.copyWithCount(1);
        }

        @Override
        public AEItemKey getDefinition() {
            return AEItemKey.of(stack);
        }

        @Override
        public IPatternDetails.IInput[] getInputs() {
            // An empty input list means the grid reserves and extracts nothing when it pushes this
            // pattern.
            return new IInput[0];
        }

        @Override
        public List<GenericStack> getOutputs() {
            return List.of(new GenericStack(AEItemKey.of(stack), 1));
        }
    }
}

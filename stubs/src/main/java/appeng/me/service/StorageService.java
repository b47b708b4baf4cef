// Stand-in for AE2's StorageService (appeng.me.service): the grid's inventory over the ME storage on it.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;

public class StorageService implements IStorageService {
    private final IGrid grid;
    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long inserted = 0;
            // Storages are filled in the order getMachines gives them, with no priority, whereas
            // AE2's network storage tries higher-priority storage first.
            for (MEStorage storage : grid.getMachines(MEStorage.class)) inserted += storage.insert(what, amount - inserted, mode, source);
            // What a running crafting job waits for counts as arrived once it is in storage.
            long arrived = mode == Actionable.MODULATE ? inserted : 0;
            for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
                if (cpu instanceof CraftingCPUCluster cluster) arrived -= cluster.craftingLogic.received(what, arrived);
            }
            return inserted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long extracted = 0;
            for (MEStorage storage : grid.getMachines(MEStorage.class)) extracted += storage.extract(what, amount - extracted, mode, source);
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (MEStorage storage : grid.getMachines(MEStorage.class)) storage.getAvailableStacks(out);
        }
    };

    public StorageService(IGrid grid) { this.grid = grid; }

    @Override
    public MEStorage getInventory() { return inventory; }
}

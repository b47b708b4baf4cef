// Stand-in for AE2's DriveBlockEntity (appeng.blockentity.storage): ME storage; its cells are held as one key/amount store.
package appeng.blockentity.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.AppEng;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DriveBlockEntity extends AENetworkedBlockEntity implements MEStorage {
    private final KeyCounter stored = new KeyCounter();

    public DriveBlockEntity(BlockPos pos, BlockState state) { super(AppEng.DRIVE_BE.get(), pos, state); }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Takes any positive amount without limit here; AE2's drive stores only into inserted
        // cells, within their capacity.
        if (amount <= 0) return 0;
        if (mode == Actionable.MODULATE) stored.add(what, amount);
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long taken = Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE) stored.remove(what, taken);
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) { out.addAll(stored); }
}

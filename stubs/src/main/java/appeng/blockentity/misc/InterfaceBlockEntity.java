// Stand-in for AE2's InterfaceBlockEntity (appeng.blockentity.misc): items inserted into it go into its grid's ME storage.
package appeng.blockentity.misc;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.AppEng;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public class InterfaceBlockEntity extends AENetworkedBlockEntity {
    private final IItemHandler items = new IItemHandler() {
        // One slot that always reads empty and gives nothing back here; AE2's interface has nine
        // slots holding its stocked items.
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || getMainNode().getGrid() == null) return stack;
            long inserted = getMainNode().getGrid().getStorageService().getInventory().insert(AEItemKey.of(stack), stack.getCount(),
                    simulate ? Actionable.SIMULATE : Actionable.MODULATE, IActionSource.empty());
            return stack.copyWithCount(stack.getCount() - (int) inserted);
        }
    };

    public InterfaceBlockEntity(BlockPos pos, BlockState state) { super(AppEng.INTERFACE_BE.get(), pos, state); }

    public IItemHandler getItemHandler() { return items; }
}

// Stand-in for AE2's CraftingBlockEntity (appeng.blockentity.crafting): a crafting CPU block that runs its cluster's job.
package appeng.blockentity.crafting;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.AppEng;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingBlockEntity extends AENetworkedBlockEntity {
    /**
     * Each block is its own CPU here and counts only adjacent accelerators; in AE2 a CPU spans a
     * cuboid multiblock.
     */
    private final CraftingCPUCluster cluster = new CraftingCPUCluster(getMainNode(), this::accelerators);

    public CraftingBlockEntity(BlockPos pos, BlockState state) { super(AppEng.CRAFTING_UNIT_BE.get(), pos, state); }

    public CraftingCPUCluster getCluster() { return cluster; }

    /** The co-processing units beside this block. */
    private int accelerators() {
        int count = 0;
        for (Direction side : Direction.values()) if (level != null && level.getBlockState(worldPosition.relative(side)).getBlock() == AppEng.CRAFTING_ACCELERATOR.get()) count++;
        return count;
    }

    @Override
    public void serverTick() { cluster.tick(); }
}

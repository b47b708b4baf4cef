// Stand-in for AE2's CraftingBlockEntity (appeng.blockentity.crafting): a crafting CPU block that runs its cluster's job.
package appeng.blockentity.crafting;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.AppEng;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingBlockEntity extends AENetworkedBlockEntity {
    private final CraftingCPUCluster cluster = new CraftingCPUCluster(getMainNode(), 0);

    public CraftingBlockEntity(BlockPos pos, BlockState state) { super(AppEng.CRAFTING_UNIT_BE.get(), pos, state); }

    public CraftingCPUCluster getCluster() { return cluster; }

    @Override
    public void serverTick() { cluster.tick(); }
}

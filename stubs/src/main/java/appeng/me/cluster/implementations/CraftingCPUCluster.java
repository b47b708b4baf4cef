// Stand-in for AE2's CraftingCPUCluster (appeng.me.cluster.implementations): a crafting CPU built from crafting blocks.
package appeng.me.cluster.implementations;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.crafting.execution.CraftingCpuLogic;

public class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic();
    private final IGrid grid;
    private final int coProcessors;

    public CraftingCPUCluster(IGrid grid, int coProcessors) {
        this.grid = grid;
        this.coProcessors = coProcessors;
    }

    public IGrid getGrid() { return grid; }

    public int getCoProcessors() { return coProcessors; }

    @Override
    public boolean isBusy() { return craftingLogic.hasJob(); }

    @Override
    public CraftingJobStatus getJobStatus() { return craftingLogic.getJobStatus(); }
}

// Stand-in for AE2's CraftingCPUCluster (appeng.me.cluster.implementations): a crafting CPU built from crafting blocks.
package appeng.me.cluster.implementations;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.crafting.execution.CraftingCpuLogic;

import java.util.function.IntSupplier;

public class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic();
    private final IGridNode node;
    private final IntSupplier coProcessors;

    public CraftingCPUCluster(IGridNode node, IntSupplier coProcessors) {
        this.node = node;
        this.coProcessors = coProcessors;
    }

    public IGrid getGrid() { return node.getGrid(); }

    public int getCoProcessors() { return coProcessors.getAsInt(); }

    /** Each tick the CPU pushes one pattern, and one more for each co-processor. */
    public void tick() {
        if (craftingLogic.hasJob() && getGrid() != null) craftingLogic.tickCraftingLogic(getGrid(), 1 + getCoProcessors());
    }

    @Override
    public boolean isBusy() { return craftingLogic.hasJob(); }

    @Override
    public CraftingJobStatus getJobStatus() { return craftingLogic.getJobStatus(); }
}

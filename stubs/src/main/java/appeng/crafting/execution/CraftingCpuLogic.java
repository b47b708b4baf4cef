// Stand-in for AE2's CraftingCpuLogic (appeng.crafting.execution): holds a CPU's running job and reports on it.
package appeng.crafting.execution;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.Map;

public class CraftingCpuLogic {
    private ExecutingCraftingJob job;

    public boolean hasJob() { return job != null; }

    public boolean trySubmitJob(ICraftingPlan plan) {
        if (job != null || plan == null) return false;
        job = new ExecutingCraftingJob(plan);
        return true;
    }

    public GenericStack getFinalJobOutput() { return job == null ? null : job.finalOutput; }

    public CraftingJobStatus getJobStatus() {
        return job == null ? null : new CraftingJobStatus(job.finalOutput, job.totalItems, job.progress);
    }

    public long getPendingOutputs(AEKey what) {
        if (job == null) return 0;
        long total = 0;
        for (Map.Entry<IPatternDetails, ExecutingCraftingJob.TaskProgress> task : job.tasks.entrySet()) {
            for (GenericStack out : task.getKey().getOutputs()) {
                if (out.what().equals(what)) total += out.amount() * task.getValue().value;
            }
        }
        return total;
    }

    public long getWaitingFor(AEKey what) { return job == null ? 0 : job.waitingFor.get(what); }
}

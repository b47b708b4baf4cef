// Stand-in for AE2's CraftingCpuLogic (appeng.crafting.execution): runs a CPU's job and reports on it.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.service.CraftingService;

import java.util.Map;

public class CraftingCpuLogic {
    private static final IActionSource SOURCE = IActionSource.empty();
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

    /**
     * Pushes up to that many patterns to providers that are not busy, each with its inputs taken from the grid's
     * storage; their outputs are then waited for (a pattern being pushed already counts as waited for, no longer as pending).
     */
    public void tickCraftingLogic(IGrid grid, int pushes) {
        MEStorage storage = grid.getStorageService().getInventory();
        for (Map.Entry<IPatternDetails, ExecutingCraftingJob.TaskProgress> task : job.tasks.entrySet()) {
            for (ICraftingProvider provider : ((CraftingService) grid.getCraftingService()).getProviders(task.getKey())) {
                while (pushes > 0 && task.getValue().value > 0 && !provider.isBusy()) {
                    KeyCounter[] inputs = takeInputs(task.getKey(), storage);
                    if (inputs == null) break;
                    for (GenericStack out : task.getKey().getOutputs()) job.waitingFor.add(out.what(), out.amount());
                    task.getValue().value--;
                    if (!provider.pushPattern(task.getKey(), inputs)) {
                        task.getValue().value++;
                        for (GenericStack out : task.getKey().getOutputs()) job.waitingFor.remove(out.what(), out.amount());
                        for (KeyCounter input : inputs) for (var entry : input) storage.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, SOURCE);
                        break;
                    }
                    pushes--;
                }
            }
        }
        job.tasks.values().removeIf(progress -> progress.value <= 0);
        finishIfDone();
    }

    /** The pattern's inputs taken from storage, one counter per input; null (nothing taken) when one is short. */
    private static KeyCounter[] takeInputs(IPatternDetails pattern, MEStorage storage) {
        IPatternDetails.IInput[] inputs = pattern.getInputs();
        for (IPatternDetails.IInput input : inputs) {
            GenericStack wanted = input.getPossibleInputs()[0];
            if (storage.extract(wanted.what(), wanted.amount(), Actionable.SIMULATE, SOURCE) < wanted.amount()) return null;
        }
        KeyCounter[] taken = new KeyCounter[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            GenericStack wanted = inputs[i].getPossibleInputs()[0];
            taken[i] = new KeyCounter();
            taken[i].add(wanted.what(), storage.extract(wanted.what(), wanted.amount(), Actionable.MODULATE, SOURCE));
        }
        return taken;
    }

    /** Counts what arrived in storage against the outputs waited for; returns how much of it the job was waiting for. */
    public long received(AEKey what, long amount) {
        long taken = job == null ? 0 : Math.min(amount, job.waitingFor.get(what));
        if (taken <= 0) return 0;
        job.waitingFor.remove(what, taken);
        job.progress += taken;
        finishIfDone();
        return taken;
    }

    private void finishIfDone() {
        if (job.tasks.isEmpty() && job.waitingFor.isEmpty()) job = null;
    }
}

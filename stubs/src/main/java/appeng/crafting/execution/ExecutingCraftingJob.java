// Stand-in for AE2's ExecutingCraftingJob (appeng.crafting.execution): a running job's remaining tasks per pattern.
package appeng.crafting.execution;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike AE2's class, this one keeps no crafting link and cannot be saved to or loaded from NBT.
 */
class ExecutingCraftingJob {
    final Map<IPatternDetails, TaskProgress> tasks = new LinkedHashMap<>();
    final KeyCounter waitingFor = new KeyCounter();
    final GenericStack finalOutput;
    final long totalItems;
    long progress;

    ExecutingCraftingJob(ICraftingPlan plan) {
        this.finalOutput = plan.finalOutput();
        long total = 0;
        for (Map.Entry<IPatternDetails, Long> entry : plan.patternTimes().entrySet()) {
            tasks.put(entry.getKey(), new TaskProgress(entry.getValue()));
            for (GenericStack out : entry.getKey().getOutputs()) total += out.amount() * entry.getValue();
        }
        this.totalItems = total;
    }

    static class TaskProgress {
        long value;

        TaskProgress(long value) { this.value = value; }
    }
}

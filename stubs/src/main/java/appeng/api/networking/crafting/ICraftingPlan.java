// Stand-in for AE2's ICraftingPlan (appeng.api.networking.crafting): a calculated crafting job.
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.Map;

public interface ICraftingPlan {
    GenericStack finalOutput();

    KeyCounter missingItems();

    Map<IPatternDetails, Long> patternTimes();
}

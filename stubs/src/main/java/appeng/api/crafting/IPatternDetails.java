// Stand-in for AE2's IPatternDetails (appeng.api.crafting): a pattern's definition, inputs and outputs.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import java.util.List;

public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    interface IInput {
        GenericStack[] getPossibleInputs();
    }
}

// Stand-in for AE2's ICraftingRequester (appeng.api.networking.crafting): a machine that asked for a craft and takes its output.
package appeng.api.networking.crafting;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface ICraftingRequester {
    long insertCraftedItems(AEKey what, long amount, Actionable mode);
}

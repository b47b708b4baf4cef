// Stand-in for AE2's CraftingJobStatus (appeng.api.networking.crafting): what a CPU crafts and how far it got.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;

public record CraftingJobStatus(GenericStack crafting, long totalItems, long progress) {
}

// Stand-in for AE2's ICraftingCPU (appeng.api.networking.crafting): a crafting CPU that runs one job at a time.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
    boolean isBusy();

    CraftingJobStatus getJobStatus();
}

// Stand-in for AE2's ICraftingService (appeng.api.networking.crafting): a grid's autocrafting (patterns, CPUs, jobs).
package appeng.api.networking.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;

public interface ICraftingService {
    Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft);

    Set<AEKey> getCraftables(Predicate<AEKey> filter);

    boolean isCraftable(AEKey what);

    AEKey getFuzzyCraftable(AEKey what, Predicate<AEKey> filter);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey craftWhat, long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src);

    Set<ICraftingCPU> getCpus();

    boolean isRequesting(AEKey what);

    long getRequestedAmount(AEKey what);

    void addGlobalCraftingProvider(ICraftingProvider provider);

    void removeGlobalCraftingProvider(ICraftingProvider provider);

    void refreshGlobalCraftingProvider(ICraftingProvider provider);
}

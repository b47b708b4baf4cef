// Stand-in for AE2's CraftingService (appeng.me.service): a grid's crafting service over its providers and CPUs.
package appeng.me.service;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;

public class CraftingService implements ICraftingService {
    private static final int MAX_DEPTH = 32;

    private final IGrid grid;
    private final Set<ICraftingProvider> globalProviders = new LinkedHashSet<>();

    public CraftingService(IGrid grid) { this.grid = grid; }

    private Set<ICraftingProvider> providers() {
        Set<ICraftingProvider> all = new LinkedHashSet<>(globalProviders);
        all.addAll(grid.getMachines(ICraftingProvider.class));
        return all;
    }

    public Iterable<ICraftingProvider> getProviders(IPatternDetails pattern) {
        List<ICraftingProvider> out = new ArrayList<>();
        for (ICraftingProvider provider : providers()) {
            if (provider.getAvailablePatterns().contains(pattern)) out.add(provider);
        }
        return out;
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        Set<IPatternDetails> out = new LinkedHashSet<>();
        for (ICraftingProvider provider : providers()) {
            for (IPatternDetails pattern : provider.getAvailablePatterns()) {
                if (!pattern.getOutputs().isEmpty() && pattern.getOutputs().get(0).what().equals(whatToCraft)) out.add(pattern);
            }
        }
        return out;
    }

    @Override
    public Set<AEKey> getCraftables(Predicate<AEKey> filter) {
        Set<AEKey> out = new LinkedHashSet<>();
        for (ICraftingProvider provider : providers()) {
            for (IPatternDetails pattern : provider.getAvailablePatterns()) {
                if (pattern.getOutputs().isEmpty()) continue;
                AEKey key = pattern.getOutputs().get(0).what();
                if (filter.test(key)) out.add(key);
            }
        }
        return out;
    }

    @Override
    public boolean isCraftable(AEKey what) { return !getCraftingFor(what).isEmpty(); }

    @Override
    public AEKey getFuzzyCraftable(AEKey what, Predicate<AEKey> filter) {
        // Fuzzy means the same item whatever its components; other key kinds must match exactly.
        for (AEKey key : getCraftables(filter)) {
            if (key.equals(what) || key instanceof AEItemKey a && what instanceof AEItemKey b && a.getItem() == b.getItem()) return key;
        }
        return null;
    }

    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey craftWhat, long amount, CalculationStrategy strategy) {
        // Computed at once: stock is used first, then patterns (first pattern per key), the rest is missing.
        KeyCounter stock = new KeyCounter();
        MEStorage inventory = grid.getStorageService() == null ? null : grid.getStorageService().getInventory();
        if (inventory != null) stock.addAll(inventory.getAvailableStacks());
        Map<IPatternDetails, Long> times = new LinkedHashMap<>();
        KeyCounter missing = new KeyCounter();
        plan(craftWhat, amount, stock, times, missing, 0);
        // The plan is worked out on the calling thread and returned in an already completed
        // future, whereas AE2 runs the calculation on a background thread, so its future may still
        // be pending when returned.
        return CompletableFuture.completedFuture(new Plan(new GenericStack(craftWhat, amount), missing, times));
    }

    private void plan(AEKey what, long amount, KeyCounter stock, Map<IPatternDetails, Long> times, KeyCounter missing, int depth) {
        long need = amount;
        if (depth > 0) {
            long used = Math.max(0, Math.min(stock.get(what), need));
            stock.remove(what, used);
            need -= used;
        }
        if (need <= 0) return;
        IPatternDetails pattern = depth > MAX_DEPTH ? null : getCraftingFor(what).stream().findFirst().orElse(null);
        if (pattern == null) { missing.add(what, need); return; }
        long perCraft = 0;
        for (GenericStack out : pattern.getOutputs()) if (out.what().equals(what)) perCraft += out.amount();
        long crafts = (need + Math.max(1, perCraft) - 1) / Math.max(1, perCraft);
        times.merge(pattern, crafts, Long::sum);
        for (GenericStack out : pattern.getOutputs()) {
            long surplus = out.what().equals(what) ? out.amount() * crafts - need : out.amount() * crafts;
            if (surplus > 0) stock.add(out.what(), surplus);
        }
        for (IPatternDetails.IInput input : pattern.getInputs()) {
            GenericStack[] options = input.getPossibleInputs();
            // Only the first pattern per key and the first possible input of each input are
            // followed here, while AE2's calculator can fall back to other patterns and other
            // possible inputs when the first cannot be met.
            if (options.length > 0) plan(options[0].what(), options[0].amount() * crafts, stock, times, missing, depth + 1);
        }
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src) {
        if (job == null) return () -> CraftingSubmitErrorCode.INCOMPLETE_PLAN;
        if (!job.missingItems().isEmpty()) return () -> CraftingSubmitErrorCode.MISSING_INGREDIENT;
        ICraftingCPU cpu = target;
        if (cpu == null) {
            if (getCpus().isEmpty()) return () -> CraftingSubmitErrorCode.NO_CPU_FOUND;
            for (ICraftingCPU candidate : getCpus()) if (!candidate.isBusy()) { cpu = candidate; break; }
            if (cpu == null) return () -> CraftingSubmitErrorCode.CPU_BUSY;
        }
        if (!(cpu instanceof CraftingCPUCluster cluster)) return () -> CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND;
        if (!cluster.craftingLogic.trySubmitJob(job)) return () -> CraftingSubmitErrorCode.CPU_BUSY;
        // requestingMachine, prioritizePower and src are never read in this stub, whereas AE2 ties
        // the started job to the requesting machine through a crafting link so crafted results can
        // be delivered back to it.
        return () -> null;
    }

    @Override
    public Set<ICraftingCPU> getCpus() {
        Set<ICraftingCPU> cpus = new LinkedHashSet<>();
        for (CraftingBlockEntity block : grid.getMachines(CraftingBlockEntity.class)) cpus.add(block.getCluster());
        return cpus;
    }

    @Override
    public boolean isRequesting(AEKey what) { return getRequestedAmount(what) > 0; }

    @Override
    public long getRequestedAmount(AEKey what) {
        long total = 0;
        for (ICraftingCPU cpu : getCpus()) {
            CraftingJobStatus status = cpu.getJobStatus();
            if (status != null && what.equals(status.crafting().what())) total += status.crafting().amount();
        }
        return total;
    }

    @Override
    public void addGlobalCraftingProvider(ICraftingProvider provider) { globalProviders.add(provider); }

    @Override
    public void removeGlobalCraftingProvider(ICraftingProvider provider) { globalProviders.remove(provider); }

    @Override
    public void refreshGlobalCraftingProvider(ICraftingProvider provider) {
        // Patterns are read from the providers on every query, so there is no cache to rebuild.
    }

    private record Plan(GenericStack finalOutput, KeyCounter missingItems, Map<IPatternDetails, Long> patternTimes)
            implements ICraftingPlan {
    }
}

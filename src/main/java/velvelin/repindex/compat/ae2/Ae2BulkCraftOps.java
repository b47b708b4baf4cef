/*
 * Works out how much of a running AE2 crafting job can be handed to bulk replicators on a
 * Replication matter network, so callers can enlarge pattern batches and reported co-processor
 * counts. boost and spoofCoProcessors both go through needed, which reads the job's private task
 * map by reflection. It keeps only patterns whose providers reach a matter network holding a
 * loaded BulkReplicatorBlockEntity and takes the largest remaining count, capped at MAX.
 * jobRemaining separately scans a crafting service's CPUs for how many of one item are still owed.
 * Reflection failures collapse to zero or null, so callers get their unmodified value back.
 */
package velvelin.repindex.compat.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.execution.CraftingCpuLogic;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.lang.reflect.Field;
import java.util.Map;

import velvelin.repindex.block.BulkReplicatorBlockEntity;

public final class Ae2BulkCraftOps {
    /**
     * Upper bound on any per-task count derived here, so a very large job never asks for more than
     * 64 copies at once.
     */
    public static final int MAX = 64;

    private Ae2BulkCraftOps() {}

    // Overcraft override: pick the requested quantity (capped at 64).
    public static int boost(Object job, CraftingCPUCluster cluster, int maxPatterns) {
        // needed is 0 when the job or grid service is missing, when reflection fails, or when no
        // bulk-backed task has work left.
        int needed = needed(job, serviceOf(cluster));

        // Only ever raises the limit: with maxPatterns 8 and needed 20 the result is 20, and with
        // needed 0 it stays 8.
        return needed > 0 ? Math.max(maxPatterns, needed) : maxPatterns;
    }

    // Reports enough co-processors to cover the largest bulk-backed task of the running job.
    public static int spoofCoProcessors(CraftingCPUCluster cluster, int actual) {
        // Without a running job there is no task map to inspect, so the real count is reported
        // unchanged.
        if (cluster == null || cluster.craftingLogic == null || !cluster.craftingLogic.hasJob()) return actual;

        int needed = needed(jobOf(cluster.craftingLogic), serviceOf(cluster));
        if (needed <= 1) return actual;

        // The reported count never drops below the real one: for needed 20 and actual 3 the result
        // is 19, while a needed of 1 or less already returned actual above.
        return Math.max(actual, needed - 1);
    }

    /**
     * Returns the largest of several views of what is still owed for item. These are the service's
     * requested amount, each CPU status's total minus progress, each cluster's final job output,
     * and its pending plus waiting counts. Taking the maximum rather than the sum means one job
     * seen through several views is counted once, and negative values are clamped to zero.
     */
    public static long jobRemaining(ICraftingService crafting, AEItemKey item) {
        if (crafting == null || item == null) return 0L;

        long best = Math.max(0L, crafting.getRequestedAmount(item));
        for (ICraftingCPU cpu : crafting.getCpus()) {
            CraftingJobStatus status = cpu.getJobStatus();
            if (status != null && item.equals(status.crafting().what())) {
                // Example: totalItems 50 with progress 12 contributes 38.
                best = Math.max(best, Math.max(0L, status.totalItems() - status.progress()));
            }

            // Only CPU clusters expose craftingLogic; any other ICraftingCPU contributes just its
            // job status.
            if (cpu instanceof CraftingCPUCluster cluster) {
                GenericStack output = cluster.craftingLogic.getFinalJobOutput();
                if (output != null && item.equals(output.what())) best = Math.max(best, output.amount());

                best = Math.max(best,
                        cluster.craftingLogic.getPendingOutputs(item) + cluster.craftingLogic.getWaitingFor(item));
            }
        }
        return best;
    }

    /**
     * bridge must have a public no-argument getNetwork returning a MatterNetwork; anything else
     * gives false.
     */
    public static boolean bridgeHasBulk(Object bridge) {
        return hasBulk(matterNetwork(bridge, "getNetwork"));
    }

    /**
     * Returns true at the first replicator element whose level is present, whose position is
     * loaded and whose block entity there is a bulk replicator; elements failing any of these are
     * skipped.
     */
    public static boolean hasBulk(MatterNetwork network) {
        if (network == null) return false;

        for (NetworkElement element : network.getReplicators()) {
            if (element.getLevel() != null && element.getLevel().isLoaded(element.getPos())
                    && element.getLevel().getBlockEntity(element.getPos()) instanceof BulkReplicatorBlockEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects the job's own tasks field to be a map from IPatternDetails to a progress object
     * holding a long value. Entries with a non-pattern key or nothing left are skipped, and the
     * rest count only if bulk-backed. Example: bulk-backed tasks with 5 and 300 remaining give 64.
     */
    private static int needed(Object job, CraftingService service) {
        if (job == null || service == null) return 0;

        try {
            // getDeclaredField searches only the job's own class, not its superclasses, so a job
            // type without its own tasks field yields 0.
            Field tasksField = job.getClass().getDeclaredField("tasks");
            tasksField.setAccessible(true);

            Object raw = tasksField.get(job);
            if (!(raw instanceof Map<?, ?> tasks)) return 0;

            int needed = 0;
            for (Map.Entry<?, ?> entry : tasks.entrySet()) {
                if (!(entry.getKey() instanceof IPatternDetails details)) continue;

                long remaining = remaining(entry.getValue());
                if (remaining <= 0) continue;
                // Clamping to MAX while still a long keeps a remaining count above
                // Integer.MAX_VALUE from wrapping negative in the int cast.
                if (isBulkBacked(service, details)) needed = Math.max(needed, (int) Math.min(MAX, remaining));
            }
            return needed;
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    /**
     * A pattern is bulk-backed if any of its providers, whether an apprep connector or a bridge,
     * reaches a matter network with a bulk replicator.
     */
    private static boolean isBulkBacked(CraftingService service, IPatternDetails details) {
        for (ICraftingProvider provider : service.getProviders(details)) {
            if (isAppRep(provider) && hasBulk(appRepNetwork(provider))) return true;
            if (isAe2Bridge(provider) && hasBulk(matterNetwork(provider, "getNetwork"))) return true;
        }
        return false;
    }

    /**
     * Providers are matched by class-name text, so the classes of those mods are never referenced
     * directly.
     */
    private static boolean isAppRep(ICraftingProvider provider) {
        return provider.getClass().getName().contains("apprep");
    }

    private static boolean isAe2Bridge(ICraftingProvider provider) {
        String name = provider.getClass().getName();
        return name.contains("RepAE2Bridge") || name.contains("repae2bridge");
    }

    /**
     * Walks from an inner-class provider to its enclosing logic object through the synthetic
     * this$0 field, then to the host via getHost, then to getMatterNetwork. A failed lookup gives
     * null, which hasBulk treats as no bulk.
     */
    private static MatterNetwork appRepNetwork(ICraftingProvider provider) {
        try {
            Field outer = provider.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);

            Object logic = outer.get(provider);
            Object host = logic.getClass().getMethod("getHost").invoke(logic);
            Object network = host.getClass().getMethod("getMatterNetwork").invoke(host);
            return network instanceof MatterNetwork matter ? matter : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static MatterNetwork matterNetwork(Object target, String method) {
        try {
            Object network = target.getClass().getMethod(method).invoke(target);
            return network instanceof MatterNetwork matter ? matter : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static CraftingService serviceOf(CraftingCPUCluster cluster) {
        if (cluster == null) return null;

        IGrid grid = cluster.getGrid();
        return grid == null ? null : (CraftingService) grid.getCraftingService();
    }

    /**
     * Reads the CPU logic's private job field; a failed lookup gives null, which needed turns into
     * 0.
     */
    private static Object jobOf(CraftingCpuLogic logic) {
        try {
            Field job = CraftingCpuLogic.class.getDeclaredField("job");
            job.setAccessible(true);
            return job.get(logic);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * A missing progress object or value field counts as nothing left, so the task is skipped.
     */
    private static long remaining(Object progress) {
        if (progress == null) return 0L;

        try {
            Field value = progress.getClass().getDeclaredField("value");
            value.setAccessible(true);
            return value.getLong(progress);
        } catch (ReflectiveOperationException ignored) {
            return 0L;
        }
    }
}

package velvelin.repindex.mixin;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the replicator acceptance rule: a SINGLE task takes one worker,
 * a MULTIPLE task takes new workers while under the cap and while items
 * remain that are not yet claimed by a replicator.
 */
@Mixin(ReplicationTask.class)
public abstract class ReplicationTaskMixin {

    @Shadow
    private IReplicationTask.Mode mode;
    @Shadow
    private List<Long> replicatorsOnTask;

    @Shadow
    public abstract int getTotalAmount();

    @Shadow
    public abstract int getCurrentAmount();

    /**
     * Always sets a return value at HEAD, so the upstream canAcceptReplicator body never runs.
     */
    @Inject(method = "canAcceptReplicator", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$bulkWorkerCap(BlockPos pos, int maxReplicators, CallbackInfoReturnable<Boolean> callback) {
        // The list can repeat an id. For [a, a, b], workers is 2 and claimedItems is 3.
        int workers = (int) this.replicatorsOnTask.stream().distinct().count();
        int claimedItems = this.replicatorsOnTask.size();
        if (this.mode == IReplicationTask.Mode.SINGLE) {
            // SINGLE: accepted only while no replicator is on the task.
            callback.setReturnValue(workers == 0);
        } else {
            // Example: total 10, current 4, 3 entries → 10 - 4 - 3 = 3 > 0, so accepted if workers
            // < maxReplicators.
            callback.setReturnValue(workers < maxReplicators
                    && this.getTotalAmount() - this.getCurrentAmount() - claimedItems > 0);
        }
    }

}

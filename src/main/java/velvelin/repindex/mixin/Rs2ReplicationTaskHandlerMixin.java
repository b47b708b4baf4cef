package velvelin.repindex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.compat.rd.RsPotIndexerSupport;

/**
 * Adjusts the RS2 bridge's request counter after a pattern request is
 * queued, depending on whether Indexer demand is still pending.
 */
@Mixin(targets = "com.leclowndu93150.replication_rs2_bridge.block.entity.task.ReplicationTaskHandler", remap = false)
public abstract class Rs2ReplicationTaskHandlerMixin {

    @Shadow
    private int requestCounterTicks;

    /**
     * Runs at TAIL, so this value overwrites whatever queuePatternRequest set.
     */
    @Inject(method = "queuePatternRequest", at = @At("TAIL"))
    private void repindex$accumulateRs2Requests(CallbackInfo callback) {
        // The counter becomes 100 while Indexer demand is pending, else 96.
        this.requestCounterTicks = RsPotIndexerSupport.hasPending() ? 100 : 96;
    }

}

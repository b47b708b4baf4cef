/*
 * Appends a debug hook to the Disintegrator's server tick: on the server with RepindexDebug
 * enabled, it formats each queued matter stack and the matter in each of the tile's tanks, joined
 * with pipes, and writes one log line with the position.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.matter_fluid.component.MatterTankComponent;
import com.buuz135.replication.block.tile.DisintegratorBlockEntity;

import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.RepindexDebug;

/** With debug on, logs the Disintegrator's queued matter and its tanks
 *  every 100 ticks while the queue is not empty. */
@Mixin(DisintegratorBlockEntity.class)
public class DisintegratorDebugMixin {

    /**
     * Shadow of the pending matter queue; it is only iterated here, never polled, so logging
     * leaves the queue unchanged.
     */
    @Shadow private Queue<MatterStack> queuedMatterStacks;

    @Inject(method = "serverTick", at = @At("TAIL"), remap = false)
    private void repindex$logQueue(Level level, BlockPos pos, BlockState state,
                                   DisintegratorBlockEntity be, CallbackInfo ci) {
        if (!RepindexDebug.enabled() || level.isClientSide) return;
        // Fires only on game ticks that are multiples of 100: tick 200 logs, tick 250 does not.
        if (level.getGameTime() % 100L != 0L) return;          // 5s cadence
        // An empty queue produces no line even on a logging tick, so idle machines stay out of the
        // log.
        if (queuedMatterStacks.isEmpty()) return;
        StringBuilder queue = new StringBuilder();
        for (MatterStack ms : queuedMatterStacks) {
            // The separator goes before every entry but the first, giving "a | b | c".
            if (queue.length() > 0) queue.append(" | ");
            queue.append(RepindexDebug.matter(ms));
        }
        StringBuilder tanks = new StringBuilder();
        // The counter does the same job for the tanks, which are iterated as a collection with no
        // index.
        int i = 0;
        for (MatterTankComponent<DisintegratorBlockEntity> t : be.getMatterTankComponents()) {
            if (i++ > 0) tanks.append(" | ");
            tanks.append(RepindexDebug.matter(t.getMatter()));
        }
        RepindexDebug.log("disintegrator %s queue=[%s] tanks=[%s]",
                RepindexDebug.pos(pos), queue, tanks);
    }
}

package velvelin.repindex.mixin;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvelin.repindex.network.RemoteIndexerDeliveries;

/**
 * Hands a replicated item straight to a remote indexer delivery when one
 * accepts it, finishing the task without filling the Replicator's output.
 */
@Mixin(ReplicatorBlockEntity.class)
public abstract class ReplicatorRemoteDeliverMixin {

    /**
     * Cancellable at HEAD. On delivery, replicateItem's own body is skipped, so nothing goes into
     * the output inventory.
     */
    @Inject(method = "replicateItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void repindex$deliverToRemote(CallbackInfo callback) {
        ReplicatorBlockEntity self = (ReplicatorBlockEntity) (Object) this;
        ReplicatorAccess accessor = (ReplicatorAccess) self;
        IReplicationTask task = accessor.repindex$cachedTask();
        // With no task or no level there is nothing to deliver, and upstream replication runs
        // unchanged.
        if (task == null || self.getLevel() == null) {
            return;
        }
        // Delivers one item per call. copyWithCount leaves the task's stack untouched.
        ItemStack stack = task.getReplicatingStack().copyWithCount(1);
        if (!RemoteIndexerDeliveries.tryGive(self.getLevel(), task, stack)) {
            return; // not delivered: fall through to the normal replication
        }
        // delivered: finish the task and reset the replicator's crafting state
        task.finalizeReplication(self.getLevel(), self.getBlockPos(), self.getNetwork());
        // The cast to ServerLevel relies on this path running server side; the level was
        // null-checked above.
        self.getNetwork().onTaskValueChanged(task, (ServerLevel) self.getLevel());
        accessor.repindex$setCachedTask(null);
        accessor.repindex$craftingStack(ItemStack.EMPTY);
        accessor.repindex$craftingTask(null);
        accessor.repindex$redstone().finish();
        // The crafting stack is cleared before this sync, so the synced value is ItemStack.EMPTY.
        self.syncObject(accessor.repindex$craftingStack());
        callback.cancel();
    }

}

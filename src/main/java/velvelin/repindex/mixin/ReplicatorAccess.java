/*
 * Exposes private fields of ReplicatorBlockEntity through Mixin accessors, and callers reach it by
 * casting a ReplicatorBlockEntity to this interface. ReplicatorRemoteDeliverMixin uses it to reset
 * a replicator's crafting state. Where a getter and a setter share a field name, both read and
 * write that same field. hasEnclosure and hasMotor are write-only here. progressBarComponent,
 * output, redstoneManager and infiniteCrafting are read-only.
 */
package velvelin.repindex.mixin;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.redstone.RedstoneManager;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.filter.ItemStackFilter;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to ReplicatorBlockEntity internals. */
@Mixin(ReplicatorBlockEntity.class)
public interface ReplicatorAccess {

    @Accessor("progress")
    int repindex$progress();

    @Accessor("progress")
    void repindex$progress(int progress);

    @Accessor("action")
    int repindex$action();

    @Accessor("action")
    void repindex$action(int action);

    @Accessor("progressBarComponent")
    ProgressBarComponent<ReplicatorBlockEntity> repindex$progressBar();

    @Accessor("output")
    SidedInventoryComponent<ReplicatorBlockEntity> repindex$output();

    /**
     * The task is held as a String id, and the remote delivery path clears it by passing null.
     */
    @Accessor("craftingTask")
    String repindex$craftingTask();

    @Accessor("craftingTask")
    void repindex$craftingTask(String resourceLocation);

    @Accessor("craftingStack")
    ItemStack repindex$craftingStack();

    @Accessor("craftingStack")
    void repindex$craftingStack(ItemStack stack);

    /**
     * After finalizing a task, the remote delivery path clears this to null together with
     * craftingStack and craftingTask.
     */
    @Accessor("cachedReplicationTask")
    IReplicationTask repindex$cachedTask();

    @Accessor("cachedReplicationTask")
    void repindex$setCachedTask(IReplicationTask task);

    @Accessor("redstoneManager")
    RedstoneManager<RedstoneAction> repindex$redstone();

    @Accessor("infiniteCrafting")
    ItemStackFilter repindex$infinite();

    /**
     * No getter is declared for hasEnclosure or hasMotor, so only writes are possible through this
     * interface.
     */
    @Accessor("hasEnclosure")
    void repindex$hasEnclosure(boolean hasEnclosure);

    @Accessor("hasMotor")
    void repindex$hasMotor(boolean hasMotor);

    @Accessor("isCurrentTaskAFailure")
    boolean repindex$failure();

    @Accessor("isCurrentTaskAFailure")
    void repindex$failure(boolean failure);

}

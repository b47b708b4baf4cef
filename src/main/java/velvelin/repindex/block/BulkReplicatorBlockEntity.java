/*
 * Runs a server-side replicator that takes up to MAX_BATCH copies of one replication task at a
 * time. It reserves matter for all of them, runs a single progress cycle, and delivers the whole
 * batch at once. serverTick drives the work. It refreshes the speed limits and advances the cycle
 * through tickBulkProgress. Every fourth tick it picks work, either from the infinite filter
 * through startInfiniteTask or from the network through takeTask, and then reserves matter.
 * bindTask, finishBoundTask and releaseClaims keep the task's replicator claims in step with
 * craftBatch, one claim per copy. The parent's state is reached through the ReplicatorAccess and
 * ActiveTileAccess mixin interfaces.
 */
package velvelin.repindex.block;

import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.block.ReplicatorBlock;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.api.IFactory;
import com.hrznstudio.titanium.api.client.IScreenAddon;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.component.energy.EnergyStorageComponent;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.component.progress.MultiProgressBarHandler;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.container.addon.IContainerAddon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.NotNull;

import velvelin.repindex.RepindexRegistry;
import velvelin.repindex.compat.MatterHolderOrder;
import velvelin.repindex.compat.ReplicationResultSinks;
import velvelin.repindex.compat.apprep.AppRepConnector;
import velvelin.repindex.mixin.ActiveTileAccess;
import velvelin.repindex.mixin.ReplicatorAccess;
import velvelin.repindex.network.RemoteIndexerDeliveries;

public class BulkReplicatorBlockEntity extends ReplicatorBlockEntity {

    /**
     * Upper bound on copies bound in one cycle, and the width of every batch cap and insert-room
     * query.
     */
    public static final int MAX_BATCH = 64;

    /**
     * Number of copies bound to the current task. It is persisted by Titanium and drops back to 1
     * whenever a task finishes or is cancelled.
     */
    @Save
    private int craftBatch = 1;

    /**
     * Takes its block entity type from the registry, so this constructor serves blocks registered
     * for the bulk replicator.
     */
    public BulkReplicatorBlockEntity(BlockPos pos, BlockState state) {
        this((BasicTileBlock) state.getBlock(), RepindexRegistry.BULK_REPLICATOR_BE.get(), pos, state);
    }

    public BulkReplicatorBlockEntity(BasicTileBlock<ReplicatorBlockEntity> base, BlockEntityType<?> type, BlockPos pos,
            BlockState state) {
        super(base, type, pos, state);
    }

    /**
     * Casts to the mixin interface that exposes the parent's fields, such as progress, action,
     * failure and the cached task.
     */
    private ReplicatorAccess access() {
        return (ReplicatorAccess) this;
    }

    @Override
    @NotNull
    public BulkReplicatorBlockEntity getSelf() {
        return this;
    }

    /**
     * Returns an energy component with capacity 1, zero transfer and no screen or container
     * addons, so this replicator shows no energy bar.
     */
    @NotNull
    protected EnergyStorageComponent<ReplicatorBlockEntity> createEnergyStorage() {
        return new EnergyStorageComponent<ReplicatorBlockEntity>(1, 0, 0, -200, -200) {
            @OnlyIn(Dist.CLIENT)
            public List<IFactory<? extends IScreenAddon>> getScreenAddons() {
                return List.of();
            }

            public List<IFactory<? extends IContainerAddon>> getContainerAddons() {
                return List.of();
            }
        };
    }

    /**
     * Resets craftBatch so a later task does not inherit the previous batch size. releaseClaims
     * reads craftBatch, so it must run before this.
     */
    @Override
    public void cancelTask() {
        super.cancelTask();
        this.craftBatch = 1;
    }

    /**
     * Replaces the parent tick. tickTitanium does the generic component work, and the rest
     * reimplements the replicator cycle with batch handling.
     */
    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, ReplicatorBlockEntity blockEntity) {
        tickTitanium(level, pos);
        ReplicatorAccess access = access();
        // Once a second, recomputes the cycle length from the block state. Example: with a
        // MAX_PROGRESS of 100, no enclosure and a motor multiplier of 50, the max is 200 * 0.5 =
        // 100.
        if (level.getGameTime() % 20 == 0) {
            int maxProgress = ReplicationConfig.Replicator.MAX_PROGRESS * 2;
            boolean enclosure = state.getValue(ReplicatorBlock.HAS_ENCLOSURE);
            boolean motor = state.getValue(ReplicatorBlock.HAS_MOTOR);
            access.repindex$hasEnclosure(enclosure);
            access.repindex$hasMotor(motor);
            if (enclosure) maxProgress *= ReplicationConfig.Replicator.ENCLOSURE_SPEED_MULTIPLIER;
            // The compound assignment truncates the double product back to int.
            if (motor) maxProgress *= (getMotorSpeedMultiplier() / 100.0);
            ProgressBarComponent<ReplicatorBlockEntity> bar = access.repindex$progressBar();
            bar.setMaxProgress(maxProgress);
            // Clamps progress so that a faster setting does not leave the cycle beyond its new
            // end.
            if (access.repindex$progress() > this.getMaxProgress()) {
                access.repindex$progress(this.getMaxProgress());
            }
            this.syncObject(bar);
            this.syncObject(access.repindex$progress());
        }
        MatterNetwork network = networkOrNull();
        if (network == null) return;
        // Work waits until there is a network, matter values have been calculated and redstone
        // allows running.
        if (ReplicationCalculation.STATUS != MatterCalculationStatus.CALCULATED) return;
        if (!((RedstoneAction) (Object) access.repindex$redstone().getAction()).canRun(this.getEnvironmentValue(false, null))
                || !access.repindex$redstone().shouldWork()) {
            return;
        }
        tickBulkProgress();
        // In the down phase (action 1) the bar shows max minus progress, and otherwise max plus
        // progress, so the two phases map onto different halves of the bar.
        ProgressBarComponent<ReplicatorBlockEntity> bar = access.repindex$progressBar();
        bar.setProgress(access.repindex$action() == 1 ? (this.getMaxProgress() - access.repindex$progress())
                : (this.getMaxProgress() + access.repindex$progress()));
        this.syncObject(bar);
        // Task selection and matter reservation only happen every fourth game tick.
        if (level.getGameTime() % 4 != 0) return;
        // An idle replicator with a non-empty infinite filter starts its own task before asking
        // the network.
        if (access.repindex$craftingTask() == null && access.repindex$cachedTask() == null) {
            ItemStack filter = (ItemStack) access.repindex$infinite().getFilterSlots()[0].getFilter();
            if (!filter.isEmpty()) startInfiniteTask(network, filter);
        }
        if (access.repindex$craftingTask() == null) {
            IReplicationTask task = network.getTaskManager().findTaskForReplicator(this.getBlockPos(), network);
            if (task != null) takeTask(network, task);
        }
        // The task id survives saving but the cached object does not, so it is looked up again in
        // the pending tasks. If it is missing, the binding is dropped.
        if (access.repindex$craftingTask() != null && access.repindex$cachedTask() == null) {
            if (network.getTaskManager().getPendingTasks().containsKey(access.repindex$craftingTask())) {
                IReplicationTask task = network.getTaskManager().getPendingTasks().get(access.repindex$craftingTask());
                access.repindex$setCachedTask(task);
                access.repindex$craftingStack(task.getReplicatingStack());
                this.syncObject(access.repindex$craftingStack());
            } else {
                this.cancelTask();
            }
        }
        // No matter is stored for this position yet. If reserving fails, the claims are released
        // while craftBatch still holds the batch size, and only then is the task cancelled.
        if (access.repindex$craftingTask() != null && access.repindex$cachedTask() != null
                && !access.repindex$cachedTask().getStoredMatterStack()
                        .containsKey(this.getBlockPos().asLong())) {
            if (!reserveMatter(access.repindex$cachedTask(), craftBatch)) {
                releaseClaims(access.repindex$cachedTask());
                this.cancelTask();
            }
        }
    }

    /**
     * Updates the progress bars and, on the facing work interval, lets each inventory and tank
     * that implements IFacingComponent push or pull through the facing side.
     */
    private void tickTitanium(Level level, BlockPos pos) {
        MultiProgressBarHandler<?> bars = ((ActiveTileAccess) this).repindex$progressBars();
        if (bars != null) bars.update();
        if (level.getGameTime() % this.getFacingHandlerWorkTime() != 0) return;
        if (this.getMultiInventoryComponent() != null) {
            for (InventoryComponent<ReplicatorBlockEntity> inventoryHandler : this
                    .getMultiInventoryComponent().getInventoryHandlers()) {
                if (inventoryHandler instanceof IFacingComponent) {
                    ((IFacingComponent) inventoryHandler).work(this.level, worldPosition, this.getFacingDirection(),
                            this.getFacingHandlerWorkAmount());
                }
            }
        }
        if (this.getMultiTankComponent() != null) {
            for (FluidTankComponent<ReplicatorBlockEntity> tank : this
                    .getMultiTankComponent().getTanks()) {
                if (tank instanceof IFacingComponent) {
                    ((IFacingComponent) tank).work(this.level, worldPosition, this.getFacingDirection(),
                            this.getFacingHandlerWorkAmount());
                }
            }
        }
    }

    /**
     * Sizes the batch by how much the block's own output sinks can take, and creates an infinite
     * single-mode task sourced at this position only if matter for the whole batch is present. The
     * matter is drained later by reserveMatter.
     */
    private void startInfiniteTask(MatterNetwork network, ItemStack filter) {
        int room = insertRoom(filter, this.getBlockPos(), MAX_BATCH);
        int batch = Math.min(MAX_BATCH, room);
        if (batch < 1 || !hasEnoughMatter(filter, batch, network)) return;
        ReplicationTask task = new ReplicationTask(filter.copy(), batch, IReplicationTask.Mode.SINGLE, this.getBlockPos(), true);
        bindTask(network, task, batch);
    }

    /**
     * Takes as many copies as are left unclaimed, fit the destination and are allowed by batchCap.
     */
    private void takeTask(MatterNetwork network, IReplicationTask task) {
        // Copies not yet made and not claimed. Example: a total of 10, 3 done and 2 claims leaves
        // 5.
        int remaining = task.getTotalAmount() - task.getCurrentAmount() - task.getReplicatorsOnTask().size();
        int room = insertRoom(task.getReplicatingStack(), task.getSource(), remaining);
        int batch = Math.min(batchCap(task), Math.min(remaining, room));
        if (batch < 1) return;
        // A task sourced at this block reserves its matter later through reserveMatter's
        // self-sourced branch.
        if (this.getBlockPos().equals(task.getSource())) {
        } else if (appRepBatch(task)) {
            int stored = storeAppRepCopies(task, network, batch);
            if (stored < 1) return;
            batch = stored;
        } else {
            // Lets the task reserve matter for one copy, then tries to drain the extra copies
            // directly. fitExtraBatch falls back to a batch of 1.
            task.storeMatterStacksFor(level, this.getBlockPos(), network);
            if (!task.getStoredMatterStack().containsKey(this.getBlockPos().asLong())) return;
            batch = fitExtraBatch(task.getReplicatingStack(), batch, network);
        }
        bindTask(network, task, batch);
    }

    /**
     * Requests routed through AppRepConnector may batch up to their total. Other foreign single,
     * non-infinite tasks take one copy per replicator, and everything else allows MAX_BATCH.
     */
    private int batchCap(IReplicationTask task) {
        if (appRepBatch(task)) return Math.min(MAX_BATCH, Math.max(1, task.getTotalAmount()));
        if (!this.getBlockPos().equals(task.getSource()) && task.getMode() == IReplicationTask.Mode.SINGLE
                && !task.isInfinteMode()) return 1;
        return MAX_BATCH;
    }

    /**
     * True only for a foreign, single-mode, finite task of more than one copy whose source
     * AppRepConnector reports as its own.
     */
    private boolean appRepBatch(IReplicationTask task) {
        return task != null && level != null
                && !this.getBlockPos().equals(task.getSource())
                && task.getMode() == IReplicationTask.Mode.SINGLE
                && !task.isInfinteMode()
                && task.getTotalAmount() > 1
                && AppRepConnector.INSTANCE.isSource(level, task.getSource());
    }

    /**
     * Reserves up to batch copies one at a time through the task's own storeMatterStacksFor and
     * merges each copy's matter by type. Example: three copies needing 5 of one type become a
     * single stack of 15. Returns the number reserved, stopping at the first failure.
     */
    private int storeAppRepCopies(IReplicationTask task, MatterNetwork network, int batch) {
        Long key = this.getBlockPos().asLong();
        List<MatterStack> combined = new ArrayList<>();
        int stored = 0;
        for (int i = 0; i < batch; i++) {
            // The entry is cleared before each call so that every call reserves a fresh copy
            // instead of seeing the previous one.
            task.getStoredMatterStack().remove(key);
            task.storeMatterStacksFor(level, this.getBlockPos(), network);
            List<MatterStack> one = task.getStoredMatterStack().get(key);
            if (one == null) break;
            stored++;
            for (MatterStack extra : one) {
                boolean merged = false;
                for (MatterStack have : combined) {
                    if (have.getMatterType().equals(extra.getMatterType())) {
                        have.grow(extra.getAmount());
                        merged = true;
                        break;
                    }
                }
                // Copies the stack so that growing it later changes only the merged list.
                if (!merged) combined.add(extra.copy());
            }
        }
        if (stored < 1 || combined.isEmpty()) return 0;
        task.getStoredMatterStack().put(key, combined);
        return stored;
    }

    /**
     * The first copy's matter is already reserved by the task, so only batch - 1 extra copies are
     * drained. The drain is simulated first, and any failure falls back to a single copy.
     */
    private int fitExtraBatch(ItemStack stack, int batch, MatterNetwork network) {
        if (batch <= 1) return 1;
        if (!drainHolders(stack, batch - 1, network, IFluidHandler.FluidAction.SIMULATE)) return 1;
        if (!drainHolders(stack, batch - 1, network, IFluidHandler.FluidAction.EXECUTE)) return 1;
        return batch;
    }

    /**
     * Claims the task once per copy, rolls the failure for this cycle and records the task in the
     * mixin fields. It also registers the task as pending, which matters for tasks that
     * startInfiniteTask created locally.
     */
    private void bindTask(MatterNetwork network, IReplicationTask task, int batch) {
        ReplicatorAccess access = access();
        for (int i = 0; i < batch; i++) {
            task.acceptReplicator(this.getBlockPos());
        }
        this.craftBatch = batch;
        // The roll fails with a probability of getFailureChance percent. For example, a chance of
        // 10 means 10 of the 100 possible values fail.
        access.repindex$failure(level.getRandom().nextInt(100) < this.getFailureChance());
        access.repindex$craftingTask(task.getUuid().toString());
        access.repindex$setCachedTask(task);
        access.repindex$craftingStack(task.getReplicatingStack());
        this.syncObject(access.repindex$craftingStack());
        this.syncObject(access.repindex$failure());
        network.getTaskManager().getPendingTasks().putIfAbsent(task.getUuid().toString(), task);
        network.onTaskValueChanged(task, (ServerLevel) level);
    }

    /**
     * Progress climbs in action 0 until it reaches the max, then falls in action 1 back to 0. A
     * successful climb finishes the batch, and a failed one only rerolls and repeats the cycle.
     */
    private void tickBulkProgress() {
        ReplicatorAccess access = access();
        IReplicationTask cached = access.repindex$cachedTask();
        if (access.repindex$craftingTask() != null && cached != null
                && cached.getStoredMatterStack().containsKey(this.getBlockPos().asLong())) {
            if (access.repindex$action() == 0) {
                // On success the cycle waits at the max until the destination has room for the
                // whole batch, so items are never crafted into a partial fit.
                if (access.repindex$progress() >= this.getMaxProgress()) {
                    if (!access.repindex$failure()) {
                        if (insertRoom(cached.getReplicatingStack(), cached.getSource(), craftBatch) >= craftBatch) {
                            access.repindex$action(1);
                            this.syncObject(access.repindex$action());
                            finishBulkCraft();
                        }
                    } else {
                        // A failed cycle consumes no matter and produces nothing. It draws a new
                        // failure roll and counts down again.
                        access.repindex$failure(level.getRandom().nextInt(100) < this.getFailureChance());
                        access.repindex$action(1);
                        this.syncObject(access.repindex$action());
                        this.syncObject(access.repindex$failure());
                    }
                } else {
                    access.repindex$progress(access.repindex$progress() + 1);
                }
                this.syncObject(access.repindex$progress());
            } else {
                // At 0 the replicator switches back to climbing for the next cycle of the same or
                // a new task.
                access.repindex$progress(access.repindex$progress() - 1);
                this.syncObject(access.repindex$progress());
                if (access.repindex$progress() <= 0) {
                    access.repindex$action(0);
                    this.syncObject(access.repindex$action());
                }
            }
            this.markComponentDirty();
        }
        // With no task, progress drifts up in action 1.
        if (access.repindex$craftingTask() == null && access.repindex$progress() < this.getMaxProgress()) {
            access.repindex$action(1);
            access.repindex$progress(access.repindex$progress() + 1);
            this.syncObject(access.repindex$action());
            this.syncObject(access.repindex$progress());
        }
    }

    /**
     * Delivers the whole batch in order: first RemoteIndexerDeliveries, then
     * ReplicationResultSinks, then the source block's item handler, then this block's output. The
     * task is finalized after the last step that was reached.
     */
    private void finishBulkCraft() {
        ReplicatorAccess access = access();
        IReplicationTask task = access.repindex$cachedTask();
        if (task == null || level == null) return;
        int batch = Math.max(1, craftBatch);
        ItemStack stack = task.getReplicatingStack().copyWithCount(batch);
        if (RemoteIndexerDeliveries.tryGive(level, task, stack)) {
            finishBoundTask(access, task, batch);
            return;
        }
        long inserted = ReplicationResultSinks.insert(level, task.getSource(), stack);
        // Clamps before the cast so a large long count cannot overflow the int shrink.
        if (inserted > 0) stack.shrink((int) Math.min(inserted, stack.getCount()));
        if (stack.isEmpty()) {
            finishBoundTask(access, task, batch);
            return;
        }
        // When the source is this block, the source handler is skipped, and the output slot takes
        // the rest.
        if (!this.getBlockPos().equals(task.getSource())) {
            IItemHandler capability = level.getCapability(Capabilities.ItemHandler.BLOCK, task.getSource(), Direction.UP);
            if (capability != null) stack = ItemHandlerHelper.insertItem(capability, stack, false);
        }
        if (!stack.isEmpty()) ItemHandlerHelper.insertItem(access.repindex$output(), stack, false);
        finishBoundTask(access, task, batch);
    }

    /**
     * Calls finalizeReplication once per claimed copy to match the claims made in bindTask. It
     * then clears the binding and resets craftBatch to 1.
     */
    private void finishBoundTask(ReplicatorAccess access, IReplicationTask task, int batch) {
        for (int i = 0; i < batch; i++) {
            task.finalizeReplication(level, this.getBlockPos(), this.getNetwork());
        }
        this.getNetwork().onTaskValueChanged(task, (ServerLevel) level);
        access.repindex$setCachedTask(null);
        access.repindex$craftingStack(ItemStack.EMPTY);
        access.repindex$craftingTask(null);
        access.repindex$redstone().finish();
        this.craftBatch = 1;
        this.syncObject(access.repindex$craftingStack());
    }

    /**
     * Removes this position's claim once per copy in craftBatch and drops its stored matter, so
     * the network can give those copies to other replicators.
     */
    private void releaseClaims(IReplicationTask task) {
        Long pos = this.getBlockPos().asLong();
        for (int i = 0; i < craftBatch; i++) {
            task.getReplicatorsOnTask().remove(pos);
        }
        task.getStoredMatterStack().remove(pos);
    }

    /**
     * Simulates inserting wanted items into the same chain finishBulkCraft uses and returns how
     * many would fit. Example: wanted 64, the source takes 40 and the output takes 10, which
     * leaves 14 and returns 50.
     */
    private int insertRoom(ItemStack sample, BlockPos source, int wanted) {
        if (wanted < 1 || sample.isEmpty()) return 0;
        // If ReplicationResultSinks accepts the whole amount, no handler simulation is needed.
        if (ReplicationResultSinks.canAccept(level, source, sample, wanted)) return wanted;
        ItemStack leftover = sample.copyWithCount(wanted);
        if (!this.getBlockPos().equals(source) && level != null) {
            IItemHandler capability = level.getCapability(Capabilities.ItemHandler.BLOCK, source, Direction.UP);
            if (capability != null) leftover = ItemHandlerHelper.insertItem(capability, leftover, true);
        }
        leftover = ItemHandlerHelper.insertItem(access().repindex$output(), leftover, true);
        return wanted - leftover.getCount();
    }

    private boolean hasEnoughMatter(ItemStack stack, int batch, MatterNetwork network) {
        return drainHolders(stack, batch, network, IFluidHandler.FluidAction.SIMULATE);
    }

    /**
     * Makes sure matter for batch copies is reserved under this position. It returns false when
     * the network or the matter is not available.
     */
    private boolean reserveMatter(IReplicationTask task, int batch) {
        MatterNetwork network = networkOrNull();
        if (network == null) return false;
        if (task.getStoredMatterStack().containsKey(this.getBlockPos().asLong())) return true;
        boolean selfSourced = this.getBlockPos().equals(task.getSource());
        // For foreign tasks the task reserves one copy and the extras are drained here. Any copies
        // that do not fit lose their claims, and craftBatch shrinks. Example: batch 8 with no
        // extras leaves 1, and 7 claims are removed.
        if (!selfSourced) {
            task.storeMatterStacksFor(level, this.getBlockPos(), network);
            if (!task.getStoredMatterStack().containsKey(this.getBlockPos().asLong())) return false;
            int fitted = fitExtraBatch(task.getReplicatingStack(), batch, network);
            if (fitted < batch) {
                Long pos = this.getBlockPos().asLong();
                for (int i = fitted; i < batch; i++) task.getReplicatorsOnTask().remove(pos);
                this.craftBatch = fitted;
            }
            return true;
        }
        // A self-sourced task is checked by simulation before it is drained, so a shortage leaves
        // the holders untouched.
        if (!hasEnoughMatter(task.getReplicatingStack(), batch, network)) return false;
        MatterCompound data = ReplicationCalculation.getMatterCompound(task.getReplicatingStack());
        if (data == null) return false;
        if (!drainHolders(task.getReplicatingStack(), batch, network, IFluidHandler.FluidAction.EXECUTE)) return false;
        List<MatterStack> matterStackList = new ArrayList<>();
        for (MatterValue matterValue : data.getValues().values()) {
            // Each copy's amount is rounded up before it is multiplied, to match drainHolders.
            // Example: 2.5 per copy becomes 3, so 4 copies record 12.
            matterStackList.add(new MatterStack(matterValue.getMatter(), Mth.ceil(matterValue.getAmount()) * batch));
        }
        task.getStoredMatterStack().put(this.getBlockPos().asLong(), matterStackList);
        return true;
    }

    /**
     * For each matter type, drains ceil(amount) * copies from matching non-empty tanks in the
     * order MatterHolderOrder gives. It returns false if any type comes up short, and it treats
     * zero copies as success.
     */
    private boolean drainHolders(ItemStack stack, int copies, MatterNetwork network, IFluidHandler.FluidAction action) {
        if (copies < 1) return true;
        MatterCompound data = ReplicationCalculation.getMatterCompound(stack);
        if (data == null) return false;
        for (MatterValue matterValue : data.getValues().values()) {
            IMatterType type = matterValue.getMatter();
            int amount = Mth.ceil(matterValue.getAmount()) * copies;
            for (IMatterTanksSupplier tanksSupplier : MatterHolderOrder.extractHolders(network)) {
                for (IMatterTank tank : tanksSupplier.getTanks()) {
                    if (tank.getMatter().isEmpty()) continue;
                    if (!(tank.getMatter().getMatterType().equals(type))) continue;
                    MatterStack drained = tank.drain(amount, action);
                    amount -= drained.getAmount();
                    if (amount <= 0) break;
                }
                if (amount <= 0) break;
            }
            // A type that cannot be fully covered fails the whole request.
            if (amount > 0) return false;
        }
        return true;
    }

    /**
     * Reports a missing network as null, whatever exception getNetwork throws.
     */
    private MatterNetwork networkOrNull() {
        try {
            return this.getNetwork();
        } catch (Exception ignored) {
            return null;
        }
    }
}

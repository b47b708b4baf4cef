// Stand-in for Replication's ReplicatorBlockEntity (com.buuz135.replication.block.tile): takes replication tasks from its network and replicates their items.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationConfig;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.ReplicatorBlock;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.redstone.RedstoneAction;
import com.hrznstudio.titanium.block.redstone.RedstoneManager;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.filter.ItemStackFilter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class ReplicatorBlockEntity extends NetworkBlockEntity<ReplicatorBlockEntity> {
    @Save private int progress;
    @Save private int action;
    @Save private ProgressBarComponent<ReplicatorBlockEntity> progressBarComponent;
    @Save private SidedInventoryComponent<ReplicatorBlockEntity> output;
    @Save private String craftingTask;
    @Save private ItemStack craftingStack = ItemStack.EMPTY;
    private IReplicationTask cachedReplicationTask;
    @Save private RedstoneManager<RedstoneAction> redstoneManager = new RedstoneManager<>(RedstoneAction.IGNORE, false);
    @Save private ItemStackFilter infiniteCrafting = new ItemStackFilter("infinite_crafting", 1);
    @Save private boolean hasEnclosure;
    @Save private boolean hasMotor;
    @Save private boolean isCurrentTaskAFailure;

    public ReplicatorBlockEntity(BasicTileBlock<ReplicatorBlockEntity> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        this.progressBarComponent = new ProgressBarComponent<ReplicatorBlockEntity>(0, 0, ReplicationConfig.Replicator.MAX_PROGRESS * 2)
                .setCanIncrease(harness -> false);
        addProgressBar(progressBarComponent);
        this.output = new SidedInventoryComponent<>("output", 0, 0, 9, 0);
        addInventory(output);
    }

    @Override
    public ReplicatorBlockEntity getSelf() { return this; }

    public int getMotorSpeedMultiplier() { return ReplicationConfig.Replicator.MOTOR_SPEED_MULTIPLIER; }

    public int getFailureChance() { return hasEnclosure ? 0 : ReplicationConfig.Replicator.FAILURE_CHANCE; }

    public int getMaxProgress() {
        int max = ReplicationConfig.Replicator.MAX_PROGRESS;
        if (hasEnclosure) max *= ReplicationConfig.Replicator.ENCLOSURE_SPEED_MULTIPLIER;
        if (hasMotor) max *= getMotorSpeedMultiplier() / 100.0;
        return Math.max(1, max);
    }

    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, ReplicatorBlockEntity blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
        if (state.getBlock() instanceof ReplicatorBlock) {
            hasEnclosure = state.getValue(ReplicatorBlock.HAS_ENCLOSURE);
            hasMotor = state.getValue(ReplicatorBlock.HAS_MOTOR);
        }
        NetworkElement element = NetworkManager.get(level).getElement(pos);
        if (element == null || !(element.getNetwork() instanceof MatterNetwork network)) return;
        if (!redstoneManager.getAction().canRun(getEnvironmentValue(false, null)) || !redstoneManager.shouldWork()) return;
        if (craftingTask == null) {
            IReplicationTask task = network.getTaskManager().findTaskForReplicator(pos, network);
            if (task != null) {
                task.acceptReplicator(pos);
                craftingTask = task.getUuid().toString();
                cachedReplicationTask = task;
                craftingStack = task.getReplicatingStack();
                isCurrentTaskAFailure = level.getRandom().nextInt(100) < getFailureChance();
                network.onTaskValueChanged(task, (ServerLevel) level);
                syncObject(craftingStack);
            }
        }
        if (cachedReplicationTask == null) return;
        if (!cachedReplicationTask.getStoredMatterStack().containsKey(pos.asLong())) {
            cachedReplicationTask.storeMatterStacksFor(level, pos, network);
            return;
        }
        action = 0;
        progressBarComponent.setMaxProgress(getMaxProgress());
        progressBarComponent.setProgress(++progress);
        if (progress < getMaxProgress()) return;
        progress = 0;
        action = 1;
        if (isCurrentTaskAFailure) {
            isCurrentTaskAFailure = level.getRandom().nextInt(100) < getFailureChance();
        } else {
            replicateItem();
        }
    }

    private void replicateItem() {
        IReplicationTask task = cachedReplicationTask;
        ItemHandlerHelper.insertItem(output, task.getReplicatingStack().copyWithCount(1), false);
        task.finalizeReplication(level, worldPosition, getNetwork());
        getNetwork().onTaskValueChanged(task, (ServerLevel) level);
        cachedReplicationTask = null;
        craftingStack = ItemStack.EMPTY;
        craftingTask = null;
        redstoneManager.finish();
        syncObject(craftingStack);
    }

    public void cancelTask() {
        if (cachedReplicationTask != null) {
            cachedReplicationTask.getReplicatorsOnTask().remove(worldPosition.asLong());
            cachedReplicationTask.getStoredMatterStack().remove(worldPosition.asLong());
        }
        cachedReplicationTask = null;
        craftingTask = null;
        craftingStack = ItemStack.EMPTY;
        progress = 0;
        syncObject(craftingStack);
    }
}

// Stand-in for Replication's ReplicationTask (com.buuz135.replication.api.task): a replication order that reserves matter per replicator and counts finished copies.
// AppRep makes it an MEReplicationTask: matter taken from ME storage for it is spent instead of the tanks' matter.
package com.buuz135.replication.api.task;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import dev.lapis256.apprep.api.replication.task.MEReplicationTask;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class ReplicationTask implements IReplicationTask, MEReplicationTask {
    private final UUID uuid = UUID.randomUUID();
    private final ItemStack replicatingStack;
    private final int totalAmount;
    private int currentAmount;
    private IReplicationTask.Mode mode;
    private final BlockPos source;
    private final boolean infiniteMode;
    private List<Long> replicatorsOnTask = new ArrayList<>();
    private final Map<Long, List<MatterStack>> storedMatterStack = new HashMap<>();
    private Object2LongMap<IMatterType> internalMatterStacks;

    public ReplicationTask(ItemStack replicatingStack, int totalAmount, IReplicationTask.Mode mode, BlockPos source, boolean infiniteMode) {
        this.replicatingStack = replicatingStack;
        this.totalAmount = totalAmount;
        this.mode = mode;
        this.source = source;
        this.infiniteMode = infiniteMode;
    }

    @Override public UUID getUuid() { return uuid; }

    @Override public ItemStack getReplicatingStack() { return replicatingStack; }

    @Override public int getTotalAmount() { return totalAmount; }

    @Override public int getCurrentAmount() { return currentAmount; }

    @Override public IReplicationTask.Mode getMode() { return mode; }

    @Override public BlockPos getSource() { return source; }

    @Override public boolean isInfinteMode() { return infiniteMode; }

    @Override public List<Long> getReplicatorsOnTask() { return replicatorsOnTask; }

    @Override public Map<Long, List<MatterStack>> getStoredMatterStack() { return storedMatterStack; }

    @Override
    public boolean canAcceptReplicator(BlockPos pos, int maxReplicators) {
        if (replicatorsOnTask.contains(pos.asLong())) return false;
        if (mode == IReplicationTask.Mode.SINGLE) return replicatorsOnTask.isEmpty();
        return replicatorsOnTask.size() < maxReplicators && totalAmount - currentAmount - replicatorsOnTask.size() > 0;
    }

    @Override
    public void acceptReplicator(BlockPos pos) { replicatorsOnTask.add(pos.asLong()); }

    @Override
    public void apprep$setInternalMatterStacks(Object2LongMap<IMatterType> stacks) { internalMatterStacks = new Object2LongOpenHashMap<>(stacks); }

    @Override
    public void storeMatterStacksFor(Level level, BlockPos pos, MatterNetwork network) {
        MatterCompound compound = ReplicationCalculation.getMatterCompound(replicatingStack);
        if (compound != null && internalMatterStacks != null) {
            storeInternalMatterFor(pos, compound);
            return;
        }
        if (compound == null || !checkHasEnough(network, compound)) return;
        List<IMatterTanksSupplier> suppliers = network.getMatterStacksHolders().stream()
                .map(element -> element.getLevel().getBlockEntity(element.getPos()))
                .filter(IMatterTanksSupplier.class::isInstance)
                .map(IMatterTanksSupplier.class::cast)
                .sorted(Comparator.comparingInt(IMatterTanksSupplier::getPriority).reversed())
                .toList();
        List<MatterStack> stored = new ArrayList<>();
        for (MatterValue value : compound.getValues().values()) {
            double needed = Math.ceil(value.getAmount());
            stored.add(new MatterStack(value.getMatter(), needed));
            for (IMatterTanksSupplier supplier : suppliers) {
                for (IMatterTank tank : supplier.getTanks()) {
                    if (needed <= 0) break;
                    if (tank.getMatter().isEmpty() || !tank.getMatter().getMatterType().equals(value.getMatter())) continue;
                    needed -= tank.drain(needed, IFluidHandler.FluidAction.EXECUTE).getAmount();
                }
            }
            network.onTankValueChanged(value.getMatter());
        }
        storedMatterStack.put(pos.asLong(), stored);
    }

    /** One copy's matter out of the internal matter, or nothing when some type falls short. */
    private void storeInternalMatterFor(BlockPos pos, MatterCompound compound) {
        List<MatterStack> stored = new ArrayList<>();
        for (MatterValue value : compound.getValues().values()) {
            long needed = (long) Math.ceil(value.getAmount());
            if (internalMatterStacks.getLong(value.getMatter()) < needed) return;
            stored.add(new MatterStack(value.getMatter(), needed));
        }
        for (MatterStack stack : stored) internalMatterStacks.put(stack.getMatterType(), internalMatterStacks.getLong(stack.getMatterType()) - (long) stack.getAmount());
        storedMatterStack.put(pos.asLong(), stored);
    }

    private boolean checkHasEnough(MatterNetwork network, MatterCompound compound) {
        for (MatterValue value : compound.getValues().values()) {
            double available = 0;
            for (NetworkElement element : network.getMatterStacksHolders()) {
                if (!(element.getLevel().getBlockEntity(element.getPos()) instanceof IMatterTanksSupplier supplier)) continue;
                for (IMatterTank tank : supplier.getTanks()) {
                    if (!tank.getMatter().isEmpty() && tank.getMatter().getMatterType().equals(value.getMatter())) available += tank.getMatterAmount();
                }
            }
            if (available < Math.ceil(value.getAmount())) return false;
        }
        return true;
    }

    @Override
    public void finalizeReplication(Level level, BlockPos pos, MatterNetwork network) {
        currentAmount++;
        replicatorsOnTask.remove(pos.asLong());
        storedMatterStack.remove(pos.asLong());
        if (currentAmount >= totalAmount) network.getTaskManager().getPendingTasks().remove(uuid.toString());
    }
}

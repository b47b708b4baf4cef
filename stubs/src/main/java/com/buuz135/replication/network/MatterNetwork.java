// Stand-in for Replication's MatterNetwork (com.buuz135.replication.network): a Titanium network of matter pipes, tanks, chip storages, replicators and terminals.
package com.buuz135.replication.network;

import com.buuz135.replication.Replication;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ReplicationTerminalBlockEntity;
import com.buuz135.replication.block.tile.ReplicatorBlockEntity;
import com.buuz135.replication.container.ReplicationTerminalContainer;
import com.buuz135.replication.network.task.ReplicationTaskManager;
import com.buuz135.replication.packet.MatterFluidSyncPacket;
import com.buuz135.replication.packet.PatternSyncStoragePacket;
import com.buuz135.replication.packet.TaskSyncPacket;
import com.hrznstudio.titanium.block_network.Network;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class MatterNetwork extends Network {
    private List<NetworkElement> matterStacksHolders = new ArrayList<>();
    private List<NetworkElement> matterStacksSuppliers = new ArrayList<>();
    private List<NetworkElement> matterStacksConsumers = new ArrayList<>();
    private List<NetworkElement> chipSuppliers = new ArrayList<>();
    private List<NetworkElement> replicators = new ArrayList<>();
    private List<NetworkElement> terminals = new ArrayList<>();
    private final ReplicationTaskManager taskManager;
    private final NetworkEnergyStorage energyStorage;
    private final Set<IMatterType> changedMatterTypes = new LinkedHashSet<>();
    private final Set<BlockPos> changedChips = new LinkedHashSet<>();

    public MatterNetwork(BlockPos originPos, String id, int energy, ReplicationTaskManager taskManager) {
        super(originPos, id);
        this.taskManager = taskManager;
        this.energyStorage = new NetworkEnergyStorage(energy);
    }

    public void addElement(NetworkElement element) {
        element.setNetwork(this);
        BlockEntity tile = tileAt(element);
        if (tile instanceof IMatterPatternHolder<?>) chipSuppliers.add(element);
        if (tile instanceof IMatterTanksSupplier && tile instanceof IMatterTanksConsumer) matterStacksHolders.add(element);
        else if (tile instanceof IMatterTanksSupplier) matterStacksSuppliers.add(element);
        else if (tile instanceof IMatterTanksConsumer) matterStacksConsumers.add(element);
        if (tile instanceof ReplicatorBlockEntity) replicators.add(element);
        if (tile instanceof ReplicationTerminalBlockEntity) terminals.add(element);
    }

    @Override
    public void setElements(List<NetworkElement> members) {
        for (List<NetworkElement> list : List.of(matterStacksHolders, matterStacksSuppliers, matterStacksConsumers, chipSuppliers, replicators, terminals)) list.clear();
        super.setElements(members);
        for (NetworkElement element : members) addElement(element);
    }

    /** A network joining this one brings its energy and tasks. */
    @Override
    public void merge(Network other) {
        if (!(other instanceof MatterNetwork matter)) return;
        energyStorage.receiveEnergy(matter.energyStorage.extractEnergy(Integer.MAX_VALUE, false), false);
        taskManager.getPendingTasks().putAll(matter.taskManager.getPendingTasks());
    }

    public List<NetworkElement> getMatterStacksHolders() { return matterStacksHolders; }

    public List<NetworkElement> getMatterStacksSuppliers() { return matterStacksSuppliers; }

    public List<NetworkElement> getMatterStacksConsumers() { return matterStacksConsumers; }

    public List<NetworkElement> getChipSuppliers() { return chipSuppliers; }

    public List<NetworkElement> getReplicators() { return replicators; }

    public List<NetworkElement> getTerminals() { return terminals; }

    public ReplicationTaskManager getTaskManager() { return taskManager; }

    public IEnergyStorage getEnergyStorage() { return energyStorage; }

    @Override
    public void update(Level level) {
        super.update(level);
        List<IMatterTanksConsumer> destinations = new ArrayList<>();
        for (NetworkElement element : matterStacksHolders) {
            if (tileAt(element) instanceof IMatterTanksConsumer consumer) destinations.add(consumer);
        }
        destinations.sort(Comparator.comparingInt(IMatterTanksConsumer::getPriority).reversed());
        for (NetworkElement element : matterStacksSuppliers) {
            if (!(tileAt(element) instanceof IMatterTanksSupplier supplier)) continue;
            for (IMatterTank source : supplier.getTanks()) {
                for (IMatterTanksConsumer consumer : destinations) {
                    for (IMatterTank destination : consumer.getTanks()) {
                        MatterStack offered = source.getMatter();
                        if (offered.isEmpty()) break;
                        double filled = destination.fill(offered.copy(), IFluidHandler.FluidAction.EXECUTE);
                        if (filled > 0) {
                            source.drain(filled, IFluidHandler.FluidAction.EXECUTE);
                            onTankValueChanged(offered.getMatterType());
                        }
                    }
                }
            }
        }
        List<ServerPlayer> viewers = viewers(level);
        for (IMatterType type : changedMatterTypes) {
            long amount = calculateMatterAmount(type);
            for (ServerPlayer player : viewers) sendMatterSyncPacket(player, amount, type);
        }
        changedMatterTypes.clear();
        for (BlockPos pos : changedChips) {
            if (!(level.getBlockEntity(pos) instanceof IMatterPatternHolder<?> holder)) continue;
            for (ServerPlayer player : viewers) sendPatternSyncPacket(player, holder, pos);
        }
        changedChips.clear();
    }

    public long calculateMatterAmount(IMatterType type) {
        long amount = 0;
        for (NetworkElement element : matterStacksHolders) {
            if (!(tileAt(element) instanceof IMatterTanksSupplier supplier)) continue;
            for (IMatterTank tank : supplier.getTanks()) {
                if (!tank.getMatter().isEmpty() && tank.getMatter().getMatterType().equals(type)) amount += (long) tank.getMatterAmount();
            }
        }
        return amount;
    }

    public void onTankValueChanged(IMatterType type) {
        changedMatterTypes.add(type);
    }

    public void onChipValuesChanged(IMatterPatternHolder<?> holder, BlockPos pos) {
        changedChips.add(pos);
    }

    public void onTaskValueChanged(IReplicationTask task, ServerLevel level) {
        for (ServerPlayer player : viewers(level)) sendTaskSyncPacket(player, task);
    }

    public void sendMatterSyncPacket(ServerPlayer player, long amount, IMatterType type) {
        HashMap<IMatterType, Long> values = new HashMap<>();
        values.put(type, amount);
        Replication.NETWORK.sendTo(new MatterFluidSyncPacket(getId(), values), player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendPatternSyncPacket(ServerPlayer player, IMatterPatternHolder holder, BlockPos holderPosition) {
        List<ItemStack> stacks = new ArrayList<>();
        for (MatterPattern pattern : (List<MatterPattern>) holder.getPatterns(player.level(), holder)) stacks.add(pattern.getStack());
        Replication.NETWORK.sendTo(new PatternSyncStoragePacket(getId(), holderPosition.asLong(), stacks), player);
    }

    public void sendTaskSyncPacket(ServerPlayer player, IReplicationTask task) {
        Replication.NETWORK.sendTo(new TaskSyncPacket(getId(), task), player);
    }

    private List<ServerPlayer> viewers(Level level) {
        List<ServerPlayer> viewers = new ArrayList<>();
        if (level == null || level.getServer() == null) return viewers;
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof ReplicationTerminalContainer container && getId().equals(container.getNetwork())) viewers.add(player);
        }
        return viewers;
    }

    private static BlockEntity tileAt(NetworkElement element) {
        Level level = element.getLevel();
        return level == null || !level.isLoaded(element.getPos()) ? null : level.getBlockEntity(element.getPos());
    }

    private static final class NetworkEnergyStorage implements IEnergyStorage {
        private int energy;

        private NetworkEnergyStorage(int energy) { this.energy = energy; }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int received = Math.max(0, Math.min(Integer.MAX_VALUE - energy, toReceive));
            if (!simulate) energy += received;
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int extracted = Math.max(0, Math.min(energy, toExtract));
            if (!simulate) energy -= extracted;
            return extracted;
        }

        @Override public int getEnergyStored() { return energy; }

        @Override public int getMaxEnergyStored() { return Integer.MAX_VALUE; }

        @Override public boolean canExtract() { return true; }

        @Override public boolean canReceive() { return true; }
    }
}

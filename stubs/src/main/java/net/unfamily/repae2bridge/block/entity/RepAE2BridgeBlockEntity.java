// Stand-in for RepAE2Bridge's RepAE2BridgeBlockEntity (net.unfamily.repae2bridge.block.entity): an AE2 crafting provider on a grid and a matter network;
// pushed patterns wait as requests until requestCounterTicks has run down, then each requested item becomes one replication task.
package net.unfamily.repae2bridge.block.entity;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.unfamily.repae2bridge.RepAE2Bridge;

public class RepAE2BridgeBlockEntity extends AENetworkedBlockEntity implements ICraftingProvider {
    private final Map<AEItemKey, Integer> requests = new LinkedHashMap<>();
    private int requestCounterTicks;

    public RepAE2BridgeBlockEntity(BlockPos pos, BlockState state) { super(RepAE2Bridge.REP_AE2_BRIDGE_BE.get(), pos, state); }

    public MatterNetwork getNetwork() {
        NetworkElement element = level == null ? null : NetworkManager.get(level).getElement(worldPosition);
        return element != null && element.getNetwork() instanceof MatterNetwork network ? network : null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) NetworkManager.get(level).addElement(new NetworkElement(level, worldPosition));
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) NetworkManager.get(level).removeElement(worldPosition);
    }

    /** One pattern per complete pattern on the matter network, without inputs: the copies are made from the network's matter. */
    @Override
    @SuppressWarnings("unchecked")
    public List<IPatternDetails> getAvailablePatterns() {
        List<IPatternDetails> patterns = new ArrayList<>();
        MatterNetwork network = getNetwork();
        for (NetworkElement element : network == null ? List.<NetworkElement>of() : network.getChipSuppliers()) {
            if (!(element.getLevel().getBlockEntity(element.getPos()) instanceof IMatterPatternHolder holder)) continue;
            for (MatterPattern pattern : (List<MatterPattern>) holder.getPatterns(element.getLevel(), holder)) {
                BridgePattern details = new BridgePattern(AEItemKey.of(pattern.getStack()));
                if (pattern.getCompletion() >= 1 && details.definition() != null && !patterns.contains(details)) patterns.add(details);
            }
        }
        return patterns;
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        if (isBusy() || patternDetails == null) return false;
        requests.merge(patternDetails.getDefinition(), 1, Integer::sum);
        requestCounterTicks = 0;
        return true;
    }

    @Override
    public boolean isBusy() { return getNetwork() == null; }

    @Override
    public void serverTick() {
        MatterNetwork network = getNetwork();
        if (requests.isEmpty() || network == null) return;
        if (requestCounterTicks > 0) {
            requestCounterTicks--;
            return;
        }
        for (Map.Entry<AEItemKey, Integer> request : requests.entrySet()) {
            int amount = request.getValue();
            ReplicationTask task = new ReplicationTask(request.getKey().toStack(), amount,
                    amount > 1 ? IReplicationTask.Mode.MULTIPLE : IReplicationTask.Mode.SINGLE, worldPosition, false);
            network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            network.onTaskValueChanged(task, (ServerLevel) level);
        }
        requests.clear();
    }

    private record BridgePattern(AEItemKey definition) implements IPatternDetails {
        @Override
        public AEItemKey getDefinition() { return definition; }

        @Override
        public IInput[] getInputs() { return new IInput[0]; }

        @Override
        public List<GenericStack> getOutputs() { return List.of(new GenericStack(definition, 1)); }
    }
}

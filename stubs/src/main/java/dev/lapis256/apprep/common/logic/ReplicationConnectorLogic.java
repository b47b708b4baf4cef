// Stand-in for AppRep's ReplicationConnectorLogic (dev.lapis256.apprep.common.logic): offers a matter network's patterns to an AE2 grid, turns pushes into replication tasks and takes results into ME storage.
package dev.lapis256.apprep.common.logic;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.pattern.IMatterPatternHolder;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import dev.lapis256.apprep.api.ae2.stack.MatterKey;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ReplicationConnectorLogic {
    private final ReplicationConnectorLogicHost host;
    private final IGridNode mainNode;
    private final CraftingProvider craftingProvider = new CraftingProvider();

    public ReplicationConnectorLogic(ReplicationConnectorLogicHost host, IGridNode mainNode) {
        this.host = host;
        this.mainNode = mainNode;
    }

    public ReplicationConnectorLogicHost getHost() { return host; }

    public IGridNode getMainNode() { return mainNode; }

    public CraftingProvider getCraftingProvider() { return craftingProvider; }

    public long insertReplicatorResult(ItemStack stack) {
        IGrid grid = mainNode == null ? null : mainNode.getGrid();
        AEItemKey key = AEItemKey.of(stack);
        if (grid == null || key == null || grid.getStorageService() == null) return 0L;
        return grid.getStorageService().getInventory().insert(key, stack.getCount(), Actionable.MODULATE, IActionSource.empty());
    }

    public class CraftingProvider implements ICraftingProvider {
        /** One pattern per complete pattern on the matter network: the item's matter value as MatterKey inputs, the item as output. */
        @Override
        @SuppressWarnings("unchecked")
        public List<IPatternDetails> getAvailablePatterns() {
            List<IPatternDetails> patterns = new ArrayList<>();
            MatterNetwork network = getHost().getMatterNetwork();
            for (NetworkElement element : network == null ? List.<NetworkElement>of() : network.getChipSuppliers()) {
                if (!(element.getLevel().getBlockEntity(element.getPos()) instanceof IMatterPatternHolder holder)) continue;
                for (MatterPattern pattern : (List<MatterPattern>) holder.getPatterns(element.getLevel(), holder)) {
                    MatterCompound compound = ReplicationCalculation.getMatterCompound(pattern.getStack());
                    if (pattern.getCompletion() < 1 || compound == null) continue;
                    List<GenericStack> matter = new ArrayList<>();
                    for (MatterValue value : compound.getValues().values()) {
                        matter.add(new GenericStack(MatterKey.of(value.getMatter()), (long) Math.ceil(value.getAmount())));
                    }
                    MatterPatternDetails details = new MatterPatternDetails(AEItemKey.of(pattern.getStack()), matter);
                    if (!patterns.contains(details)) patterns.add(details);
                }
            }
            return patterns;
        }

        /** Starts a replication task for one copy, holding the matter pushed with it. */
        @Override
        public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
            if (isBusy() || !(patternDetails instanceof MatterPatternDetails details)) return false;
            Object2LongOpenHashMap<IMatterType> matter = new Object2LongOpenHashMap<>();
            for (KeyCounter input : inputHolder) {
                for (var entry : input) if (entry.getKey() instanceof MatterKey key) matter.addTo(key.getType(), entry.getLongValue());
            }
            BlockEntity entity = getHost().getBlockEntity();
            ReplicationTask task = new ReplicationTask(details.getDefinition().toStack(), 1, IReplicationTask.Mode.SINGLE, entity.getBlockPos(), false);
            task.apprep$setInternalMatterStacks(matter);
            MatterNetwork network = getHost().getMatterNetwork();
            network.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            network.onTaskValueChanged(task, (ServerLevel) entity.getLevel());
            return true;
        }

        @Override
        public boolean isBusy() { return getHost().getMatterNetwork() == null; }
    }

    /** A network pattern as the grid sees it. */
    private record MatterPatternDetails(AEItemKey definition, List<GenericStack> matter) implements IPatternDetails {
        @Override
        public AEItemKey getDefinition() { return definition; }

        @Override
        public IInput[] getInputs() { return matter.stream().map(stack -> (IInput) () -> new GenericStack[] {stack}).toArray(IInput[]::new); }

        @Override
        public List<GenericStack> getOutputs() { return List.of(new GenericStack(definition, 1)); }
    }
}

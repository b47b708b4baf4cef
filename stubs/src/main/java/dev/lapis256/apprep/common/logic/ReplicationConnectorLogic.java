// Stand-in for AppRep's ReplicationConnectorLogic (dev.lapis256.apprep.common.logic): links an AE2 grid to a Replication matter network.
package dev.lapis256.apprep.common.logic;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ReplicationConnectorLogic {
    private final ReplicationConnectorLogicHost host;
    private final IGridNode mainNode;
    private final List<IPatternDetails> patterns = new ArrayList<>();
    private final List<IPatternDetails> queued = new ArrayList<>();

    public ReplicationConnectorLogic(ReplicationConnectorLogicHost host, IGridNode mainNode) {
        this.host = host;
        this.mainNode = mainNode;
    }

    public ReplicationConnectorLogicHost getHost() { return host; }

    public IGridNode getMainNode() { return mainNode; }

    public long insertReplicatorResult(ItemStack stack) {
        IGrid grid = mainNode == null ? null : mainNode.getGrid();
        AEItemKey key = AEItemKey.of(stack);
        if (grid == null || key == null || grid.getStorageService() == null) return 0L;
        return grid.getStorageService().getInventory().insert(key, stack.getCount(), Actionable.MODULATE, IActionSource.empty());
    }

    public class CraftingProvider implements ICraftingProvider {
        @Override
        public List<IPatternDetails> getAvailablePatterns() { return List.copyOf(patterns); }

        @Override
        public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
            if (isBusy() || patternDetails == null) return false;
            queued.add(patternDetails);
            return true;
        }

        @Override
        public boolean isBusy() { return getHost().getMatterNetwork() == null; }
    }
}

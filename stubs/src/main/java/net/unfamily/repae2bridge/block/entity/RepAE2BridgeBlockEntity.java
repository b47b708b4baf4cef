// Stand-in for RepAE2Bridge's RepAE2BridgeBlockEntity (net.unfamily.repae2bridge.block.entity): an AE2 crafting provider backed by a matter network.
package net.unfamily.repae2bridge.block.entity;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.KeyCounter;

import com.buuz135.replication.network.MatterNetwork;

import java.util.ArrayList;
import java.util.List;

public class RepAE2BridgeBlockEntity implements ICraftingProvider {
    private final List<IPatternDetails> patterns = new ArrayList<>();
    private final List<IPatternDetails> queued = new ArrayList<>();
    private MatterNetwork network;
    private int requestCounterTicks;

    public MatterNetwork getNetwork() { return network; }

    @Override
    public List<IPatternDetails> getAvailablePatterns() { return List.copyOf(patterns); }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        if (isBusy() || patternDetails == null) return false;
        queued.add(patternDetails);
        requestCounterTicks = 0;
        return true;
    }

    @Override
    public boolean isBusy() { return network == null; }
}

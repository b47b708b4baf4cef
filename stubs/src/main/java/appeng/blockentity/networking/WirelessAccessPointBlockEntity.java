// Stand-in for AE2's WirelessAccessPointBlockEntity (appeng.blockentity.networking): a placed access point with a range.
package appeng.blockentity.networking;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.util.DimensionalBlockPos;

public class WirelessAccessPointBlockEntity implements IWirelessAccessPoint {
    private final DimensionalBlockPos location;
    private final IGridNode node;
    private final double range;

    public WirelessAccessPointBlockEntity(DimensionalBlockPos location, IGridNode node, double range) {
        this.location = location;
        this.node = node;
        this.range = range;
    }

    public DimensionalBlockPos getLocation() { return location; }

    public double getRange() { return range; }

    public boolean isActive() { return getGrid() != null; }

    @Override
    public IGridNode getActionableNode() { return node; }

    @Override
    public IGrid getGrid() { return node == null ? null : node.getGrid(); }
}

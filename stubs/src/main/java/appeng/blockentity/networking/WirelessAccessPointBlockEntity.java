// Stand-in for AE2's WirelessAccessPointBlockEntity (appeng.blockentity.networking): a placed access point with a range.
package appeng.blockentity.networking;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.util.DimensionalBlockPos;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.AppEng;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessAccessPointBlockEntity extends AENetworkedBlockEntity implements IWirelessAccessPoint {
    /** Reach in blocks around the access point. */
    public static final double RANGE = 16;

    public WirelessAccessPointBlockEntity(BlockPos pos, BlockState state) { super(AppEng.WIRELESS_ACCESS_POINT_BE.get(), pos, state); }

    public DimensionalBlockPos getLocation() { return new DimensionalBlockPos(level, worldPosition); }

    /**
     * Fixed here; AE2's range grows with installed wireless boosters.
     */
    public double getRange() { return RANGE; }

    /**
     * Grid membership alone counts here; AE2 also needs the node powered.
     */
    public boolean isActive() { return getGrid() != null; }

    @Override
    public IGridNode getActionableNode() { return getMainNode(); }

    @Override
    public IGrid getGrid() { return getMainNode().getGrid(); }
}

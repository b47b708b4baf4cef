// Stand-in for Refined Storage 2's wireless transmitter block entity (com.refinedmods.refinedstorage): network items reach the network within its range.
package com.refinedmods.refinedstorage.common.network;

import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemPlayerValidator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessTransmitterBlockEntity extends NodeBlockEntity implements NetworkItemPlayerValidator {
    /** Blocks from the transmitter's centre within which a network item reaches the network. */
    public static final int RANGE = 16;

    public WirelessTransmitterBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public boolean isValid(PlayerCoordinates coordinates) {
        double dx = coordinates.position().x - worldPosition.getX() - 0.5, dy = coordinates.position().y - worldPosition.getY() - 0.5,
                dz = coordinates.position().z - worldPosition.getZ() - 0.5;
        return coordinates.level().equals(level.dimension()) && dx * dx + dy * dy + dz * dz <= RANGE * RANGE;
    }
}

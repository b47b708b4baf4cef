// Stand-in for Refined Storage 2's controller block entity (com.refinedmods.refinedstorage): holds the network, runs its autocrafting, and is the target network items link to.
package com.refinedmods.refinedstorage.common.network;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemTargetBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends NodeBlockEntity implements NetworkItemTargetBlockEntity {
    final NodeNetwork network = new NodeNetwork(this);

    public ControllerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override
    public Network getNetworkForItem() { return network; }

    @Override
    void tick() { network.runTasks(); }
}

// Stand-in for Replication's NetworkBlockEntity (com.buuz135.replication.block.tile): a Titanium tile that is an element of a matter network while loaded.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class NetworkBlockEntity<T extends NetworkBlockEntity<T>> extends ActiveTile<T> {
    private boolean unloaded;

    public NetworkBlockEntity(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
    }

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
        if (!unloaded && level != null && !level.isClientSide) NetworkManager.get(level).removeElement(worldPosition);
    }
}

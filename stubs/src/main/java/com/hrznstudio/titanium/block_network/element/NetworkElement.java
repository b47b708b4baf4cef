// Stand-in for Titanium's NetworkElement (com.hrznstudio.titanium.block_network.element): one block of a block network.
package com.hrznstudio.titanium.block_network.element;

import com.hrznstudio.titanium.block_network.Network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class NetworkElement {
    private final Level level;
    private final BlockPos pos;
    private Network network;

    public NetworkElement(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public Network getNetwork() { return network; }

    public void setNetwork(Network network) { this.network = network; }
}

// Stand-in for Titanium's Network (com.hrznstudio.titanium.block_network): a block network identified by id, holding its elements.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Network {
    private final BlockPos originPos;
    private final String id;
    private final List<NetworkElement> elements = new ArrayList<>();

    protected Network(BlockPos originPos, String id) {
        this.originPos = originPos;
        this.id = id;
    }

    public String getId() { return id; }

    /** The manager hands the network its (re)computed elements. */
    public void setElements(List<NetworkElement> members) {
        elements.clear();
        elements.addAll(members);
        for (NetworkElement element : members) element.setNetwork(this);
    }

    /** Another network joined this one; its elements come with the next setElements. */
    public void merge(Network other) {
    }

    public void update(Level level) {
    }
}

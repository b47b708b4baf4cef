// Stand-in for Titanium's Network (com.hrznstudio.titanium.block_network): a block network identified by id.
package com.hrznstudio.titanium.block_network;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Network {
    private final BlockPos originPos;
    private final String id;

    protected Network(BlockPos originPos, String id) {
        this.originPos = originPos;
        this.id = id;
    }

    public BlockPos getOriginPos() { return originPos; }

    public String getId() { return id; }

    public void update(Level level) {
    }
}

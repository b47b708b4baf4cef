// Stand-in for Titanium's TileEntityLocatorInstance (com.hrznstudio.titanium.network.locator.instance): locates a block entity by position.
package com.hrznstudio.titanium.network.locator.instance;

import com.hrznstudio.titanium.network.locator.LocatorInstance;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

public class TileEntityLocatorInstance extends LocatorInstance {
    private final BlockPos blockPos;

    public TileEntityLocatorInstance(BlockPos blockPos) {
        super("tile_entity");
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }

    @Override
    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(blockPos.getX());
        buf.writeInt(blockPos.getY());
        buf.writeInt(blockPos.getZ());
    }

    @Override
    public Optional<?> locale(Player player) { return Optional.ofNullable(player.level().getBlockEntity(blockPos)); }
}

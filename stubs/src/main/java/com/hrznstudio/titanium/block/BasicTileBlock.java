// Stand-in for Titanium's BasicTileBlock (com.hrznstudio.titanium.block): a block owning a Titanium tile.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.BasicTile;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BasicTileBlock<T extends BasicTile<T>> extends BasicBlock {
    private final Class<? extends T> tileClass;

    public BasicTileBlock(String name, BlockBehaviour.Properties properties, Class<? extends T> tileClass) {
        super(name, properties);
        this.tileClass = tileClass;
    }

    public Class<? extends T> getTileClass() { return tileClass; }

    public abstract BlockEntityType.BlockEntitySupplier<?> getTileEntityFactory();
}

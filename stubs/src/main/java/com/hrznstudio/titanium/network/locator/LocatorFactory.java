// Stand-in for Titanium's LocatorFactory (com.hrznstudio.titanium.network.locator): writes locators into packets and reads them back.
package com.hrznstudio.titanium.network.locator;

import com.hrznstudio.titanium.network.locator.instance.TileEntityLocatorInstance;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

public final class LocatorFactory {
    private LocatorFactory() {}

    public static void writePacketBuffer(FriendlyByteBuf buf, LocatorInstance instance) {
        buf.writeUtf(instance.getName());
        instance.toBytes(buf);
    }

    public static LocatorInstance readPacketBuffer(FriendlyByteBuf buf) {
        String name = buf.readUtf();
        // This stub reads back only the tile_entity locator and throws for any other name, while
        // Titanium also reads its other locator kinds, such as the held-stack and inventory-stack
        // locators.
        if (name.equals("tile_entity")) return new TileEntityLocatorInstance(new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));
        throw new IllegalArgumentException("Unknown locator " + name);
    }
}

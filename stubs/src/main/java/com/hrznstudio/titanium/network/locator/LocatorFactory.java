// Stand-in for Titanium's LocatorFactory (com.hrznstudio.titanium.network.locator): writes locators into packets.
package com.hrznstudio.titanium.network.locator;

import net.minecraft.network.FriendlyByteBuf;

public final class LocatorFactory {
    private LocatorFactory() {}

    public static void writePacketBuffer(FriendlyByteBuf buf, LocatorInstance instance) {
        buf.writeUtf(instance.getName());
        instance.toBytes(buf);
    }
}

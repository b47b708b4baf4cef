// Stand-in for Titanium's LocatorInstance (com.hrznstudio.titanium.network.locator): where a menu's owner is found.
package com.hrznstudio.titanium.network.locator;

import net.minecraft.network.FriendlyByteBuf;

public abstract class LocatorInstance {
    private final String name;

    protected LocatorInstance(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract void toBytes(FriendlyByteBuf buf);
}

// Stand-in for Titanium's LocatorInstance (com.hrznstudio.titanium.network.locator): where a menu's owner is found.
package com.hrznstudio.titanium.network.locator;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

public abstract class LocatorInstance {
    private final String name;

    protected LocatorInstance(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract void toBytes(FriendlyByteBuf buf);

    /** What this locator finds in the player's world. */
    public abstract Optional<?> locale(Player player);
}

// Stand-in for Minecraft's WorldVersion (net.minecraft): the game version and its data version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    DataVersion getDataVersion();
    String getName();
}

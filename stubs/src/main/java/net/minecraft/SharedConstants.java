// Stand-in for Minecraft's SharedConstants (net.minecraft): the running game version (1.21.1, data version 3955).
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    public static final int WORLD_VERSION = 3955;
    public static final String VERSION_STRING = "1.21.1";
    private static final WorldVersion CURRENT_VERSION = new WorldVersion() {
        public DataVersion getDataVersion() { return new DataVersion(WORLD_VERSION, "main"); }
        public String getName() { return VERSION_STRING; }
    };

    private SharedConstants() {
    }

    /**
     * Fixed here; Minecraft instead detects it from built-in version data.
     */
    public static WorldVersion getCurrentVersion() { return CURRENT_VERSION; }
}

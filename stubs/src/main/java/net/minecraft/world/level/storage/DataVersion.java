// Stand-in for Minecraft's DataVersion (net.minecraft.world.level.storage): the save format version number and series.
package net.minecraft.world.level.storage;

public class DataVersion {
    private final int version;
    private final String series;

    public DataVersion(int version, String series) {
        this.version = version;
        this.series = series;
    }

    public int getVersion() { return version; }
}

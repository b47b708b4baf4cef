// Stand-in for Minecraft's Property (net.minecraft.world.level.block.state.properties): a named block state property.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.clazz = clazz;
        this.name = name;
    }

    public Class<T> getValueClass() { return clazz; }
    public String toString() { return name; }
}

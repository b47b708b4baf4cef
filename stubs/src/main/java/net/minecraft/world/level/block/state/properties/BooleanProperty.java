// Stand-in for Minecraft's BooleanProperty (net.minecraft.world.level.block.state.properties): a true/false state property.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}

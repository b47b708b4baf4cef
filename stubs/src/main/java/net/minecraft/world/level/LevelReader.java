// Stand-in for Minecraft's LevelReader (net.minecraft.world.level): read access to a level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}

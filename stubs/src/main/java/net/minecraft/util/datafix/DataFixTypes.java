// Stand-in for Minecraft's DataFixTypes (net.minecraft.util.datafix): which kind of saved data a file holds.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE
}

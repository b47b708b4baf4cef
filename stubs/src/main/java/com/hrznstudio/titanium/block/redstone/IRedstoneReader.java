// Stand-in for Titanium's IRedstoneReader (com.hrznstudio.titanium.block.redstone): a tile that reads its redstone input.
package com.hrznstudio.titanium.block.redstone;

import net.minecraft.core.Direction;

public interface IRedstoneReader {
    IRedstoneState getEnvironmentValue(boolean strongPower, Direction direction);
}

// Stand-in for Titanium's IRedstoneState (com.hrznstudio.titanium.block.redstone): the redstone signal a tile sees.
package com.hrznstudio.titanium.block.redstone;

@FunctionalInterface
public interface IRedstoneState {
    boolean isReceivingRedstone();
}

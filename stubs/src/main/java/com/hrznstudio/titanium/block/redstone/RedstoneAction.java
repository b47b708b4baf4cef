// Stand-in for Titanium's RedstoneAction (com.hrznstudio.titanium.block.redstone): when a machine may run given redstone.
package com.hrznstudio.titanium.block.redstone;

public enum RedstoneAction {
    IGNORE, NO_REDSTONE, REDSTONE;

    public boolean canRun(IRedstoneState state) {
        return switch (this) {
            case IGNORE -> true;
            case NO_REDSTONE -> !state.isReceivingRedstone();
            case REDSTONE -> state.isReceivingRedstone();
        };
    }
}

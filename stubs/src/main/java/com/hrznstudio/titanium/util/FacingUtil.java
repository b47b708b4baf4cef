// Stand-in for Titanium's FacingUtil (com.hrznstudio.titanium.util): maps world directions to block-relative sides.
package com.hrznstudio.titanium.util;

import net.minecraft.core.Direction;

public final class FacingUtil {
    private FacingUtil() {}

    public static Sideness getFacingRelative(Direction relative, Direction facing) {
        if (relative == facing) return Sideness.FRONT;
        if (relative == facing.getOpposite()) return Sideness.BACK;
        if (facing == Direction.UP || facing == Direction.DOWN) {
            if (relative == Direction.NORTH) return Sideness.TOP;
            if (relative == Direction.SOUTH) return Sideness.BOTTOM;
            return relative == Direction.WEST ? Sideness.LEFT : Sideness.RIGHT;
        }
        if (relative == Direction.UP) return Sideness.TOP;
        if (relative == Direction.DOWN) return Sideness.BOTTOM;
        return relative == facing.getClockWise() ? Sideness.LEFT : Sideness.RIGHT;
    }

    public static Direction getFacingFromSide(Direction facing, Sideness side) {
        for (Direction direction : Direction.values()) {
            if (getFacingRelative(direction, facing) == side) return direction;
        }
        return facing;
    }

    public enum Sideness {
        BOTTOM, TOP, FRONT, BACK, LEFT, RIGHT
    }
}

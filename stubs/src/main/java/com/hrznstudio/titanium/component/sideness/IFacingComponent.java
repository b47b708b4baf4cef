// Stand-in for Titanium's IFacingComponent (com.hrznstudio.titanium.component.sideness): a component with per-side modes.
package com.hrznstudio.titanium.component.sideness;

import com.hrznstudio.titanium.util.FacingUtil;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public interface IFacingComponent {
    Map<FacingUtil.Sideness, FaceMode> getFacingModes();

    boolean work(Level level, BlockPos pos, Direction blockFacing, int workAmount);

    /**
     * These are plain constants in this stub, whereas Titanium's FaceMode also reports whether
     * each mode allows a connection.
     */
    enum FaceMode {
        NONE, ENABLED, PUSH, PULL
    }
}

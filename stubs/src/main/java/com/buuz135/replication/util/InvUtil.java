// Stand-in for Replication's InvUtil (com.buuz135.replication.util): inventory side-configuration helpers.
package com.buuz135.replication.util;

import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;

import net.minecraft.core.Direction;

public class InvUtil {
    public static void disableAllSidesAndEnable(SidedInventoryComponent<?> inventory, Direction facing, IFacingComponent.FaceMode mode, FacingUtil.Sideness... sides) {
        for (FacingUtil.Sideness side : FacingUtil.Sideness.values()) inventory.getFacingModes().put(side, IFacingComponent.FaceMode.NONE);
        for (FacingUtil.Sideness side : sides) inventory.getFacingModes().put(side, mode);
    }
}

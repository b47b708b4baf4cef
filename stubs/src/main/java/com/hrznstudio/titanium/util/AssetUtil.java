// Stand-in for Titanium's AssetUtil (com.hrznstudio.titanium.util): only the members repindex uses.
package com.hrznstudio.titanium.util;

import com.hrznstudio.titanium.api.client.IAsset;

import java.awt.Rectangle;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class AssetUtil {
    private AssetUtil() {}

    public static void drawAsset(GuiGraphics guiGraphics, Screen screen, IAsset asset, int xPos, int yPos) {
        Rectangle area = asset.getArea();
        guiGraphics.blit(asset.getResourceLocation(), xPos, yPos, area.x, area.y, area.width, area.height);
    }
}

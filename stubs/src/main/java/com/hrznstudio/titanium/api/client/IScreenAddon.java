// Stand-in for Titanium's IScreenAddon (com.hrznstudio.titanium.api.client): a piece drawn on a Titanium screen.
package com.hrznstudio.titanium.api.client;

import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public interface IScreenAddon {
    void drawBackgroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider provider,
            int guiX, int guiY, int mouseX, int mouseY, float partialTicks);

    void drawForegroundLayer(GuiGraphics guiGraphics, Screen screen, IAssetProvider provider,
            int guiX, int guiY, int mouseX, int mouseY, float partialTicks);
}

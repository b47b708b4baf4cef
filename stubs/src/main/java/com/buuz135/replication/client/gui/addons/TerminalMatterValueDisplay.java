// Stand-in for Replication's TerminalMatterValueDisplay (com.buuz135.replication.client.gui.addons): shows one matter type's stored amount in the terminal.
package com.buuz135.replication.client.gui.addons;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.util.NumberUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class TerminalMatterValueDisplay {
    private final IMatterType type;
    private final long amount;

    public TerminalMatterValueDisplay(IMatterType type, long amount) {
        this.type = type;
        this.amount = amount;
    }

    public void render(GuiGraphics guiGraphics, int x, int y, int mouseX, int mouseY) {
        float[] color = type.getColor().get();
        int argb = ((int) (color[3] * 255) << 24) | ((int) (color[0] * 255) << 16) | ((int) (color[1] * 255) << 8) | (int) (color[2] * 255);
        guiGraphics.fill(x, y, x + 16, y + 16, argb);
        guiGraphics.drawString(Minecraft.getInstance().font, NumberUtils.getFormatedBigNumber(amount), x, y + 9, 0xFFFFFF, true);
    }
}

// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): GUI drawing calls; nothing is rasterised, the pose stack is kept.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int guiWidth, guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public PoseStack pose() { return pose; }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {}
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        String rest = text.getString();
        while (!rest.isEmpty()) {
            String line = font.plainSubstrByWidth(rest, lineWidth);
            if (line.isEmpty()) line = rest.substring(0, 1);
            drawString(font, line, x, y, color, false);
            rest = rest.substring(line.length());
            y += font.lineHeight;
        }
    }
}

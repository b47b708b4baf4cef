// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): GUI drawing calls; nothing is rasterised, the pose stack is kept and blits and text are recorded so a screen's content can be read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int guiWidth, guiHeight;
    private final List<String> drawnText = new ArrayList<>();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public PoseStack pose() { return pose; }
    /** The text drawn so far (strings and tooltips), in order, so a screen's content can be read. */
    public List<String> drawnText() { return drawnText; }
    /** What was drawn, in order: "fill <x1> <y1> <x2> <y2>", "blit <texture> <x> <y>", "item <id> <x> <y>", "text <string> <x> <y>". */
    public List<String> drawn() { return drawn; }

    /** A fill shows only with a non-zero alpha in its ARGB colour. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) { if (color >>> 24 != 0) drawn.add("fill " + minX + " " + minY + " " + maxX + " " + maxY); }
    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) { drawn.add("blit " + texture + " " + x + " " + y); }
    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) { drawn.add("blit " + texture + " " + x + " " + y); }
    public void renderItem(ItemStack stack, int x, int y) { drawn.add("item " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + x + " " + y); }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { drawnText.add(text.getString()); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { drawnText.add(text); drawn.add("text " + text + " " + x + " " + y); return x + font.width(text) + (dropShadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return drawString(font, text.getString(), x, y, color, dropShadow); }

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

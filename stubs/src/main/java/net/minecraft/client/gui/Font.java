// Stand-in for Minecraft's Font (net.minecraft.client.gui): text measuring with a fixed 6-pixel advance per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.length() * CHAR_WIDTH <= maxWidth ? text : text.substring(0, Math.max(0, maxWidth / CHAR_WIDTH));
    }
}

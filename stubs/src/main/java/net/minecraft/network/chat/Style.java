// Stand-in for Minecraft's Style (net.minecraft.network.chat): a text colour and italic flag (null = inherit).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null);
    private final Integer color;
    private final Boolean italic;

    private Style(Integer color, Boolean italic) {
        this.color = color;
        this.italic = italic;
    }

    public boolean isEmpty() { return color == null && italic == null; }

    public Style withColor(ChatFormatting format) { return new Style(format == null ? null : format.getColor(), italic); }
    public Style withItalic(Boolean italic) { return new Style(color, italic); }
    /**
     * Non-colour formats are ignored here; Minecraft also sets bold, italic and the like, and
     * RESET gives EMPTY.
     */
    public Style applyFormat(ChatFormatting format) { return format.isColor() ? withColor(format) : this; }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(italic, s.italic); }
    @Override public int hashCode() { return java.util.Objects.hash(color, italic); }
    @Override public String toString() { return "Style{color=" + color + ", italic=" + italic + "}"; }
}

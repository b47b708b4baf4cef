// Stand-in for Minecraft's ChatFormatting (net.minecraft): the chat colour codes repindex uses; toString gives the "§x" code.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA), GOLD('6', 0xFFAA00), GREEN('a', 0x55FF55), WHITE('f', 0xFFFFFF);

    public static final char PREFIX_CODE = '\u00a7';
    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() { return color != null; }
    public Integer getColor() { return color; }
    @Override public String toString() { return "" + PREFIX_CODE + code; }
}

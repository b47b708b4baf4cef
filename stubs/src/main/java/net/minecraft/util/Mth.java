// Stand-in for Minecraft's Mth (net.minecraft.util): the math helpers repindex uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int positiveCeilDiv(int x, int y) { return -Math.floorDiv(-x, y); }

    public static int color(float r, float g, float b) { return color(Math.round(r * 255.0F), Math.round(g * 255.0F), Math.round(b * 255.0F)); }
    public static int color(int r, int g, int b) { return (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }

    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation), q = value * (1.0F - f * saturation), t = value * (1.0F - (1.0F - f) * saturation);
        return switch (sector) {
            case 0 -> color(value, t, p);
            case 1 -> color(q, value, p);
            case 2 -> color(p, value, t);
            case 3 -> color(p, q, value);
            case 4 -> color(t, p, value);
            default -> color(value, p, q);
        };
    }
}

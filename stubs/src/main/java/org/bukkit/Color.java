// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

/** An RGB colour (fireworks); only the constants exist, so equal colours are the same object. */
public final class Color {
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color GRAY = new Color(0x808080);
    public static final Color BLACK = new Color(0x000000);
    public static final Color RED = new Color(0xFF0000);
    public static final Color YELLOW = new Color(0xFFFF00);
    public static final Color GREEN = new Color(0x008000);
    public static final Color AQUA = new Color(0x00FFFF);
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color PURPLE = new Color(0x800080);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return String.format("Color:[rgb0x%06X]", rgb);
    }
}

// Stand-in for Minecraft's DyeColor (not served here): the dye colours hexlove names, with their text colours.
package net.minecraft.world.item;

public enum DyeColor {
    LIME(0x80FF00), MAGENTA(0xFF00FF), PINK(0xFF69B4), RED(0xFF0000);

    private final int textColor;

    DyeColor(int textColor) { this.textColor = textColor; }

    public int getTextColor() { return textColor; }
}

// Stand-in for Minecraft's ChatFormatting (not served here): the formats hexlove names.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA), DARK_PURPLE(0xAA00AA), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555),
    AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF), WHITE(0xFFFFFF), ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }

    public Integer getColor() { return color; }
}

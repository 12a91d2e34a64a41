// Stand-in for Minecraft's Style (not served here): colour, italic and underline.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, boolean italic, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);
    public static final Style f_131099_ = EMPTY;

    public Style withColor(TextColor c) { return new Style(c, italic, underlined, clickEvent, hoverEvent); }
    public Style m_131148_(TextColor c) { return withColor(c); }
    public Style m_178520_(int rgb) { return withColor(TextColor.m_131266_(rgb)); }
    /** withItalic */
    public Style m_131155_(boolean i) { return new Style(color, i, underlined, clickEvent, hoverEvent); }
    /** withUnderlined */
    public Style m_131162_(boolean u) { return new Style(color, italic, u, clickEvent, hoverEvent); }

    /** withClickEvent, withHoverEvent */
    public Style m_131142_(ClickEvent e) { return new Style(color, italic, underlined, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, italic, underlined, clickEvent, e); }

    Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.ITALIC) return m_131155_(true);
        return f.getColor() == null ? this : withColor(TextColor.m_131266_(f.getColor()));
    }
    public Style withColor(int rgb) { return m_178520_(rgb); }
}

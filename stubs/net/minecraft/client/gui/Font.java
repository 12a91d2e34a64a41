// Stand-in for Minecraft's Font (not served here): plain width arithmetic, 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int lineHeight = 9, f_92710_ = 9;

    public int width(String s) { return s.length() * CHAR_WIDTH; }
    public int m_92895_(String s) { return width(s); }
    public int width(Component c) { return width(c.getString()); }
    public int m_92852_(Component c) { return width(c); }
}

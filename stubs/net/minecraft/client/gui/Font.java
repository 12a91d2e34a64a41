// Stand-in for Minecraft's Font (not served here): plain width arithmetic, 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int lineHeight = 9, f_92710_ = 9;

    /**
     * Every character counts 6 pixels in this stub, so "abc" is 18 wide. Minecraft's Font adds up
     * each glyph's own advance instead.
     */
    public int width(String s) { return s.length() * CHAR_WIDTH; }
    public int m_92895_(String s) { return width(s); }
    public int width(Component c) { return width(c.getString()); }
    public int m_92852_(Component c) { return width(c); }
    public int width(FormattedCharSequence s) { return width(text(s)); }
    /** split: wraps the text at word breaks into lines no wider than maxWidth (a longer word keeps a line to itself). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(joined) > maxWidth) { lines.add(new Line(line)); line = word; } else line = joined;
        }
        if (!line.isEmpty()) lines.add(new Line(line));
        return lines;
    }

    record Line(String text) implements FormattedCharSequence {}
    static String text(FormattedCharSequence s) { return ((Line) s).text(); }
}

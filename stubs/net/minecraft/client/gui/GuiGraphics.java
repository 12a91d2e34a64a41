// Stand-in for Minecraft's GuiGraphics (not served here): draws nothing; keeps the filled rectangles and the strings drawn,
// so a test can read what a screen or HUD painted.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public final List<Fill> fills = new ArrayList<>();
    public final List<String> strings = new ArrayList<>();
    public final List<ResourceLocation> blits = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width, height;

    public GuiGraphics(Minecraft mc) {
        this.width = mc.getWindow().getGuiScaledWidth();
        this.height = mc.getWindow().getGuiScaledHeight();
    }

    public int guiWidth() { return width; }
    public int m_280182_() { return guiWidth(); }
    public int guiHeight() { return height; }
    public int m_280206_() { return guiHeight(); }
    public PoseStack pose() { return pose; }
    public PoseStack m_280168_() { return pose(); }

    /**
     * This only records the corners as passed and paints nothing. Minecraft's fill first swaps
     * reversed corners and then paints the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fill(x1, y1, x2, y2, color); }
    /** Runs the drawing at once; the stand-in keeps no batch. */
    public void drawManaged(Runnable draw) { draw.run(); }
    public void m_286007_(Runnable draw) { drawManaged(draw); }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { blits.add(texture); }
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { blit(texture, x, y, u, v, w, h, texW, texH); }

    /** drawString: returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { strings.add(text); return x + font.width(text); }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return drawString(font, text, x, y, color, shadow); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text, x, y, color, shadow); }
    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, Font.text(text), x, y, color, shadow); }
    /**
     * This is empty in this stub, so nothing is clipped. Minecraft's GuiGraphics limits drawing to
     * this rectangle until disableScissor.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void m_280588_(int x1, int y1, int x2, int y2) { enableScissor(x1, y1, x2, y2); }
    public void disableScissor() {}
    public void m_280618_() { disableScissor(); }
    /**
     * This records nothing, so a test cannot see which items were drawn. Minecraft's renderItem
     * draws the stack.
     */
    public void renderItem(net.minecraft.world.item.ItemStack stack, int x, int y) {}
    public void m_280480_(net.minecraft.world.item.ItemStack stack, int x, int y) { renderItem(stack, x, y); }
    public void renderTooltip(Font font, Component text, int x, int y) { strings.add(text.getString()); }
    public void m_280557_(Font font, Component text, int x, int y) { renderTooltip(font, text, x, y); }
}

// Stand-in for Minecraft's AbstractWidget (not served here): a rectangle with state that answers clicks inside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x, y;
    /** width, height */
    public int f_93618_, f_93619_;
    /** active, visible */
    public boolean f_93623_ = true, f_93624_ = true;
    protected boolean isHovered;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public int getX() { return x; }
    public int m_252754_() { return getX(); }
    public int getY() { return y; }
    public int m_252907_() { return getY(); }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return f_93618_; }
    public int getHeight() { return f_93619_; }
    public boolean getActive() { return f_93623_; }
    public void setActive(boolean active) { f_93623_ = active; }
    public Component getMessage() { return message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public void m_257544_(Tooltip tooltip) { setTooltip(tooltip); }
    public Tooltip getTooltip() { return tooltip; }
    /**
     * Focus is never counted here. Minecraft's widget also answers true while it is focused.
     */
    public boolean isHoveredOrFocused() { return isHovered; }
    public boolean m_198029_() { return isHoveredOrFocused(); }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // Because isMouseOver also requires the widget to be active, an inactive widget is never
        // hovered here. Minecraft tests only the bounds.
        isHovered = isMouseOver(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }
    /** renderWidget */
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderWidget(graphics, mouseX, mouseY, partialTick); }
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /** updateWidgetNarration */
    public void m_168797_(NarrationElementOutput output) { updateWidgetNarration(output); }
    protected void updateWidgetNarration(NarrationElementOutput output) {}

    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
    /** A left click inside an active, visible widget is taken. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No button sound plays here. Minecraft's widget plays its click sound before onClick.
        onClick(mouseX, mouseY);
        return true;
    }
    public void onClick(double mouseX, double mouseY) {}
}

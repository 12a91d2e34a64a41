// Stand-in for Minecraft's Screen (not served here): init really runs, widgets are kept, ticked, drawn into GuiGraphics
// and clicked. The SRG methods are the host's entry points and call the Mojang-named ones.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    /** title, minecraft, font, width, height */
    public final Component f_96539_;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private static boolean shiftDown;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }
    public Minecraft getMinecraft() { return f_96541_; }
    public Font getFont() { return f_96547_; }
    public int getWidth() { return f_96543_; }
    public int getHeight() { return f_96544_; }
    public List<GuiEventListener> children() { return children; }

    /** init(Minecraft, width, height): sets the screen up afresh and runs its init. */
    public void m_6575_(Minecraft mc, int width, int height) {
        f_96541_ = mc; f_96547_ = mc.getFont(); f_96543_ = width; f_96544_ = height;
        children.clear(); renderables.clear();
        m_7856_();
    }
    public void m_7856_() { init(); }
    protected void init() {}

    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget); children.add(widget); return widget;
    }
    public <T extends GuiEventListener & Renderable> T m_142416_(T widget) { return addRenderableWidget(widget); }

    public void m_86600_() { tick(); }
    public void tick() {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { render(graphics, mouseX, mouseY, partialTick); }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    public void m_280273_(GuiGraphics graphics) { renderBackground(graphics); }
    /**
     * This paints nothing in this stub. Minecraft dims the screen with a gradient when a world is
     * loaded and draws a dirt pattern otherwise.
     */
    public void renderBackground(GuiGraphics graphics) {}

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return mouseClicked(mouseX, mouseY, button); }
    /** The first child that takes the click ends it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike Minecraft's screens, the child that takes the click is not made focused here, and
        // no dragging starts.
        for (GuiEventListener c : new ArrayList<>(children)) if (c.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return mouseScrolled(mouseX, mouseY, delta); }
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        for (GuiEventListener c : children) if (c.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }

    public boolean m_7043_() { return isPauseScreen(); }
    public boolean isPauseScreen() { return true; }
    public void m_7379_() { onClose(); }
    public void onClose() { f_96541_.setScreen(null); }
    /** removed: called when the screen is replaced or closed. */
    public void m_7861_() { removed(); }
    public void removed() {}

    /**
     * This reads the flag from setShiftDown, which all screens share and which starts false.
     * Minecraft reads the keyboard instead.
     */
    public static boolean hasShiftDown() { return shiftDown; }
    public static boolean m_96638_() { return hasShiftDown(); }
    public static void setShiftDown(boolean down) { shiftDown = down; }
}

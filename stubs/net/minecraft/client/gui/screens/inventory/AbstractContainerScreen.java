// Stand-in for Minecraft's AbstractContainerScreen (not served here): a screen over a menu, centred at its image size; the slot
// under the mouse is tracked while rendering. The SRG methods are the host's entry points and call the Mojang-named ones.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu, imageWidth, imageHeight, titleLabelX, titleLabelY, inventoryLabelX, inventoryLabelY, hoveredSlot, leftPos, topPos */
    public final T f_97732_;
    public int f_97726_ = 176, f_97727_ = 166;
    public int f_97728_ = 8, f_97729_ = 6, f_97730_ = 8, f_97731_ = f_97727_ - 94;
    public Slot f_97734_;
    /** playerInventoryTitle */
    protected final Component f_169604_ = Component.translatable("container.inventory");
    public int f_97735_, f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    public T getMenu() { return f_97732_; }
    public T m_6262_() { return getMenu(); }
    public int getImageWidth() { return f_97726_; }
    public void setImageWidth(int v) { f_97726_ = v; }
    public int getImageHeight() { return f_97727_; }
    public void setImageHeight(int v) { f_97727_ = v; }
    public int getTitleLabelX() { return f_97728_; }
    public void setTitleLabelX(int v) { f_97728_ = v; }
    public int getTitleLabelY() { return f_97729_; }
    public void setTitleLabelY(int v) { f_97729_ = v; }
    public int getInventoryLabelX() { return f_97730_; }
    public void setInventoryLabelX(int v) { f_97730_ = v; }
    public int getInventoryLabelY() { return f_97731_; }
    public void setInventoryLabelY(int v) { f_97731_ = v; }
    public Slot getHoveredSlot() { return f_97734_; }
    public int getLeftPos() { return f_97735_; }
    public void setLeftPos(int v) { f_97735_ = v; }
    public int getTopPos() { return f_97736_; }
    public void setTopPos(int v) { f_97736_ = v; }

    @Override protected void init() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override public void tick() { m_181908_(); }
    public void m_181908_() { containerTick(); }
    protected void containerTick() {}

    /** Background, widgets, then labels in the image's frame; notes the slot under the mouse. */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        f_97734_ = null;
        for (Slot slot : f_97732_.slots) {
            int x = f_97735_ + slot.x, y = f_97736_ + slot.y;
            // Inactive slots are not skipped here, and no slot item or highlight is drawn, unlike
            // Minecraft's render.
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) f_97734_ = slot;
        }
        m_280003_(graphics, mouseX, mouseY);
    }
    public void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { renderBg(graphics, partialTick, mouseX, mouseY); }
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
    public void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { renderLabels(graphics, mouseX, mouseY); }
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}
    public void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { renderTooltip(graphics, mouseX, mouseY); }
    /**
     * This is empty here. Minecraft's version shows the tooltip of the hovered slot's item when
     * nothing is carried.
     */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override public boolean isPauseScreen() { return false; }
}

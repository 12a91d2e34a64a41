// Stand-in for Minecraft's GuiEventListener (not served here): the mouse entry points a screen passes on.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
}

// Stand-in for Minecraft's Tooltip (not served here): the tooltip's text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
    public static Tooltip m_257550_(Component message) { return create(message); }
}

// Stand-in for Minecraft's HoverEvent (not served here): what hovering a text shows.
package net.minecraft.network.chat;

public record HoverEvent(Action<?> action, Object value) {
    /**
     * Only SHOW_TEXT exists here; Minecraft also has SHOW_ITEM and SHOW_ENTITY.
     */
    public static final class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}

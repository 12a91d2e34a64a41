// Stand-in for Minecraft's ClickEvent (not served here): what clicking a text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    /**
     * Only OPEN_URL exists here; Minecraft also has RUN_COMMAND and other actions.
     */
    public enum Action { OPEN_URL }
}

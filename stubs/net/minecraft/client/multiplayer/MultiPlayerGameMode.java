// Stand-in for Minecraft's MultiPlayerGameMode (not served here): the client's requests to the integrated server, delivered
// to the server player it plays as.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final ServerPlayer served;

    public MultiPlayerGameMode(ServerPlayer served) { this.served = served; }

    /** A menu button click: the server's open menu with that id handles it. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        // The menu is called directly here, with no packet and no stillValid check like the one
        // Minecraft's server makes.
        if (served.containerMenu != null && served.containerMenu.containerId == containerId) served.containerMenu.m_6366_(served, buttonId);
    }
    public void m_105208_(int containerId, int buttonId) { handleInventoryButtonClick(containerId, buttonId); }
}

// Stand-in for Architectury's MenuRegistry (not served here): only what hexlove calls.
package dev.architectury.registry.menu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public final class MenuRegistry {
    private MenuRegistry() {}

    /** Opens the provider's menu for the player on the server, with the next container id. */
    public static void openMenu(ServerPlayer player, MenuProvider provider) {
        player.containerCounter = player.containerCounter % 100 + 1;
        player.containerMenu = player.f_36096_ = provider.m_7208_(player.containerCounter, player.getInventory(), player);
    }
}

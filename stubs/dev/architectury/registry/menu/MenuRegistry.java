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
        // The client's screen is opened in-process within this same call, whereas Architectury has
        // the server send the client a packet to open it.
        openScreen(player.containerMenu, provider.m_5446_());
    }

    private static final java.util.Map<net.minecraft.world.inventory.MenuType<?>, ScreenFactory<?, ?>> SCREENS = new java.util.HashMap<>();

    public static <H extends net.minecraft.world.inventory.AbstractContainerMenu, S extends net.minecraft.client.gui.screens.Screen> void registerScreenFactory(net.minecraft.world.inventory.MenuType<? extends H> type, ScreenFactory<H, S> factory) {
        SCREENS.put(type, factory);
    }

    /** The client's side of an opened menu: its own menu from the type, then the registered screen, set on the stand-in client. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openScreen(net.minecraft.world.inventory.AbstractContainerMenu served, net.minecraft.network.chat.Component title) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        ScreenFactory factory = SCREENS.get(served.getType());
        if (factory == null || mc.f_91074_ == null) return;
        net.minecraft.world.inventory.AbstractContainerMenu menu = served.getType().create(served.containerId, mc.f_91074_.getInventory());
        mc.f_91074_.containerMenu = mc.f_91074_.f_36096_ = menu;
        served.remote = menu;
        served.broadcastChanges();
        mc.setScreen((net.minecraft.client.gui.screens.Screen) factory.create(menu, mc.f_91074_.getInventory(), title));
    }

    @FunctionalInterface
    public interface ScreenFactory<H extends net.minecraft.world.inventory.AbstractContainerMenu, S extends net.minecraft.client.gui.screens.Screen> {
        S create(H menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title);
    }

    /** The host's view: whether the client registered a screen for this menu type. */
    public static boolean hasScreenFactory(net.minecraft.world.inventory.MenuType<?> type) { return SCREENS.containsKey(type); }
}

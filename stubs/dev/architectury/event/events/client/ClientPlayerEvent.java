// Stand-in for Architectury's ClientPlayerEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.player.LocalPlayer;
import org.jetbrains.annotations.Nullable;

public final class ClientPlayerEvent {
    private ClientPlayerEvent() {}

    /** Fired by the host when the client player leaves the world. */
    public static final Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop(ClientPlayerQuit.class);

    @FunctionalInterface
    public interface ClientPlayerQuit {
        void quit(@Nullable LocalPlayer player);
    }
}

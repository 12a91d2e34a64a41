// Stand-in for Architectury's ClientTickEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientTickEvent {
    private ClientTickEvent() {}

    /** Fired by the host at the end of each client tick. */
    public static final Event<Client> CLIENT_POST = EventFactory.createLoop(Client.class);

    @FunctionalInterface
    public interface Client {
        void tick(Minecraft instance);
    }
}

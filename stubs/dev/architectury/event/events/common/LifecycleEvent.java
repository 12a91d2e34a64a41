// Stand-in for Architectury's LifecycleEvent (not served here): only what hexlove calls.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/** Fired by the host as the server stops, before its levels go away. */
public interface LifecycleEvent {
    Event<ServerState> SERVER_STOPPING = EventFactory.createLoop(ServerState.class);

    interface ServerState { void stateChanged(MinecraftServer server); }
}

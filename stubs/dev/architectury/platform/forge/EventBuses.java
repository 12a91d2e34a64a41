// Stand-in for Architectury's EventBuses (not served here): only what hexlove calls.
package dev.architectury.platform.forge;

import java.util.HashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.IEventBus;

/** Each Forge mod's own event bus, by mod id, for Architectury's registrations to attach to. */
public final class EventBuses {
    private static final Map<String, IEventBus> BUSES = new HashMap<>();

    private EventBuses() {}

    public static void registerModEventBus(String modId, IEventBus bus) {
        if (BUSES.putIfAbsent(modId, bus) != null) throw new IllegalStateException("Duplicate event bus for mod " + modId);
    }
}

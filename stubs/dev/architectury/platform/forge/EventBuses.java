// Stand-in for Architectury's EventBuses (not served here): only what hexlove and the stand-in registries call.
package dev.architectury.platform.forge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.IEventBus;

/** Each Forge mod's own event bus, by mod id, for Architectury's registrations to attach to. */
public final class EventBuses {
    private static final Map<String, IEventBus> BUSES = new HashMap<>();
    private static final Map<String, List<Consumer<IEventBus>>> WAITING = new HashMap<>();

    private EventBuses() {}

    public static void registerModEventBus(String modId, IEventBus bus) {
        if (BUSES.putIfAbsent(modId, bus) != null) throw new IllegalStateException("Duplicate event bus for mod " + modId);
        WAITING.getOrDefault(modId, List.of()).forEach(consumer -> consumer.accept(bus));
        WAITING.remove(modId);
    }

    /** Runs the consumer with the mod's bus: at once when it is registered, else when it is. */
    public static void onRegistered(String modId, Consumer<IEventBus> busConsumer) {
        IEventBus bus = BUSES.get(modId);
        if (bus != null) busConsumer.accept(bus);
        else WAITING.computeIfAbsent(modId, id -> new ArrayList<>()).add(busConsumer);
    }
}

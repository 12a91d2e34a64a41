// Stand-in for Forge's IEventBus (not served here): listeners by event type; post runs every listener whose type matches.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);
    /** Runs the listeners registered for the event's class or a supertype; true when the event ends cancelled. */
    boolean post(Event event);
}

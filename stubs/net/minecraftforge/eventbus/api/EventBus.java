// Stand-in for Forge's event bus implementation (not served here).
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener<T extends Event>(Class<T> type, Consumer<T> consumer) {}
    private final List<Listener<?>> listeners = new ArrayList<>();

    @Override public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { listeners.add(new Listener<>(type, listener)); }

    @Override public boolean post(Event event) {
        for (Listener<?> l : new ArrayList<>(listeners)) deliver(l, event);
        return event.isCancelable() && event.isCanceled();
    }
    private static <T extends Event> void deliver(Listener<T> l, Event event) {
        if (l.type().isInstance(event) && !(event.isCancelable() && event.isCanceled())) l.consumer().accept(l.type().cast(event));
    }
}

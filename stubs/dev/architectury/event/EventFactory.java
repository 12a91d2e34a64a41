// Stand-in for Architectury's EventFactory (not served here): only what hexlove calls.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class EventFactory {
    private EventFactory() {}

    /** An event over the listener interface [type] whose invoker calls every listener in registration order. */
    public static <T> Event<T> createLoop(Class<T> type) {
        List<T> listeners = new ArrayList<>();
        T invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(listeners, args);
            for (T listener : List.copyOf(listeners)) {
                try {
                    method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }));
        return new Event<>() {
            @Override public T invoker() { return invoker; }
            @Override public void register(T listener) { listeners.add(listener); }
        };
    }

    /** An event whose invoker asks each listener in order and returns the first result that interrupts, else pass. */
    public static <T> Event<T> createEventResult(Class<T> type) {
        List<T> listeners = new ArrayList<>();
        T invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(listeners, args);
            for (T listener : List.copyOf(listeners)) {
                try {
                    EventResult r = (EventResult) method.invoke(listener, args);
                    if (r != null && r.interruptsFurtherEvaluation()) return r;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return EventResult.pass();
        }));
        return new Event<>() {
            @Override public T invoker() { return invoker; }
            @Override public void register(T listener) { listeners.add(listener); }
        };
    }
}

// Stand-in for Architectury's Event (not served here): only what hexlove calls.
package dev.architectury.event;

/** Listeners of one event; the host fires it through the invoker, which calls each in order. */
public interface Event<T> {
    T invoker();
    void register(T listener);
}

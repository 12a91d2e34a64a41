// Stand-in for Forge's event bus implementation (not served here): listeners by event type; a Kotlin listener takes its event
// type from its parameter, as Forge resolves a lambda's type.
package net.minecraftforge.eventbus.api

import java.util.function.Consumer

open class EventBus : IEventBus {
    private class Listener<T : Event>(val type: Class<T>, val consumer: Consumer<T>) {
        fun deliver(event: Event) {
            if (type.isInstance(event) && !(event.isCancelable && event.isCanceled)) consumer.accept(type.cast(event))
        }
    }

    private val listeners = ArrayList<Listener<*>>()

    override fun <T : Event> addListener(type: Class<T>, listener: Consumer<T>) {
        listeners.add(Listener(type, listener))
    }

    inline fun <reified T : Event> addListener(noinline listener: (T) -> Unit) = addListener(T::class.java) { listener(it) }

    override fun post(event: Event): Boolean {
        // Listeners run in registration order; Forge orders them by priority and lets some receive
        // cancelled events.
        for (l in listeners.toList()) l.deliver(event)
        return event.isCancelable && event.isCanceled
    }
}

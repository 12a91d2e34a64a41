// Stand-in for Kotlin for Forge's KotlinModLoadingContext (not served here): the loading mod's event bus, with Kotlin-typed listeners.
package thedarkcolour.kotlinforforge

import net.minecraftforge.eventbus.api.Event
import net.minecraftforge.eventbus.api.EventBus

class KotlinModLoadingContext(private val bus: KotlinEventBus) {
    fun getKEventBus(): KotlinEventBus = bus

    companion object {
        /** The context of the mod the host is constructing; the host sets it before it constructs the mod class. */
        @JvmStatic
        var current: KotlinModLoadingContext? = null

        @JvmStatic
        fun get(): KotlinModLoadingContext = current ?: error("no mod is loading")
    }
}

/** A mod event bus whose listeners take their event type from the Kotlin function's parameter. */
class KotlinEventBus : EventBus() {
    inline fun <reified T : Event> addListener(noinline listener: (T) -> Unit) =
        addListener(T::class.java) { listener(it) }
}

// Stand-in for Kotlin for Forge's KotlinModLoadingContext (not served here): the loading mod's event bus.
package thedarkcolour.kotlinforforge

import net.minecraftforge.eventbus.api.EventBus

class KotlinModLoadingContext(private val bus: KotlinEventBus) {
    fun getKEventBus(): KotlinEventBus = bus

    companion object {
        /** The context of the mod the host is constructing; the host sets it before it constructs the mod class. */
        @JvmStatic
        var current: KotlinModLoadingContext? = null

        /**
         * Returns the host-set current, not Kotlin for Forge's ModLoadingContext extension.
         */
        @JvmStatic
        fun get(): KotlinModLoadingContext = current ?: error("no mod is loading")
    }
}

/** The mod event bus; its listeners take their event type from the Kotlin function's parameter. */
class KotlinEventBus : EventBus()

package io.github.zallenex.hexlove.spell

import net.minecraft.resources.ResourceLocation

/** One thread woven into a spell: its donor, integrity (0-100) and whether its hooks run. */
data class WovenThread(val donor: ResourceLocation, val integrity: Int, val hooksActive: Boolean) {
    /** The share of its ops the thread brings: integrity 100 gives 1.0. */
    val scale: Double get() = integrity.coerceIn(0, 100) / 100.0
}

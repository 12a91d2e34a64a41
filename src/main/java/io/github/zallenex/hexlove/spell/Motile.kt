/*
 * Gives onMove hooks one view of a moving spell body: read its position and velocity, replace the
 * velocity, adjust its flight fields, and keep per-body numbers in flags between ticks.
 */
package io.github.zallenex.hexlove.spell

import net.minecraft.world.phys.Vec3

/** A moving spell body (bolt or beam tip) that onMove hooks steer. */
interface Motile {
    fun currentPos(): Vec3
    fun currentVelocity(): Vec3
    fun setVelocity(v: Vec3)
    var age: Int
    var travelled: Double
    var ignoresBlocks: Boolean
    var gravity: Double
    var widthScale: Double
    var returning: Boolean

    /** Per-body numeric state hooks keep between ticks. */
    val flags: MutableMap<String, Double>
}

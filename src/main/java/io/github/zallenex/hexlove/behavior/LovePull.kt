package io.github.zallenex.hexlove.behavior

import net.minecraft.world.phys.Vec3

/** Pure vector helpers for Love's pull. */
object LovePull {

    /**
     * Returns an attraction vector only beyond [threshold].
     * Pull fades in immediately past the threshold, then reaches full strength
     * across [ramp] blocks.
     */
    fun pullVector(
        self: Vec3,
        target: Vec3?,
        threshold: Double,
        ramp: Double,
        strength: Double,
    ): Vec3 {
        target ?: return Vec3.f_82478_
        val toward = target.m_82546_(self)
        val distance = toward.m_82553_()
        if (distance <= threshold || distance < 1e-4) return Vec3.f_82478_

        // With threshold 4, ramp 2 and distance 5, ramped is 0.5 and blend is 0.25. The floor on
        // ramp prevents division by zero.
        val ramped = ((distance - threshold) / maxOf(ramp, 1e-4)).coerceIn(0.0, 1.0)
        val blend = ramped * ramped
        if (blend <= 0.0) return Vec3.f_82478_

        // Dividing by distance makes the result's length exactly strength times blend.
        return toward.m_82490_(strength * blend / distance)
    }
}

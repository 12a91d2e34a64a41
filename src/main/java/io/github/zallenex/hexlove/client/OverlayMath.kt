/*
 * Turns positions and distances into camera angles and overlay alpha values; every function is
 * stateless, so any render or tick path can call it.
 */
package io.github.zallenex.hexlove.client

import kotlin.math.atan2
import kotlin.math.sqrt
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3

/**
 * Pure math for the HUD overlays and the camera turn: angles in Minecraft's convention (yaw 0
 * faces +Z and grows toward -X; pitch is positive looking down) and overlay strengths in 0..1.
 */
object OverlayMath {
    /** Strongest love vignette, reached one further pull distance beyond the pull distance. */
    private const val LOVE_MAX_ALPHA = 0.35f
    /** Jealousy vignette shown however far the rival is; it deepens as the rival nears. */
    private const val JEALOUSY_BASE_ALPHA = 0.12f
    private const val JEALOUSY_MAX_ALPHA = 0.4f

    /**
     * A target straight along +Z gives atan2 90, minus 90 = 0; one along -X gives 180 - 90 = 90.
     * The result is not wrapped and can run from -270 to 90.
     */
    fun yawTowards(from: Vec3, to: Vec3): Float =
        Math.toDegrees(atan2(to.z - from.z, to.x - from.x)).toFloat() - 90f

    fun pitchTowards(from: Vec3, to: Vec3): Float {
        val dx = to.x - from.x
        val dz = to.z - from.z
        // Negated so a target above gives a negative pitch: one block up at one block of
        // horizontal distance yields -45.
        return -Math.toDegrees(atan2(to.y - from.y, sqrt(dx * dx + dz * dz))).toFloat()
    }

    /** The yaw change toward [wantYaw] this tick: [factor] of the shortest way round. */
    fun cameraNudge(currentYaw: Float, wantYaw: Float, factor: Float): Float =
        Mth.m_14177_(wantYaw - currentYaw) * factor

    /** None within [pullDistance] (or with no known target), growing to full one pull distance beyond it. */
    fun loveOverlayAlpha(distance: Double?, pullDistance: Double): Float {
        if (distance == null || distance <= pullDistance || pullDistance <= 0.0) return 0f
        // Example: pullDistance 10 and distance 15 give 0.35 × 0.5 = 0.175, and from 20 on it
        // stays at 0.35. The pullDistance check also keeps the division off zero.
        return (LOVE_MAX_ALPHA * ((distance - pullDistance) / pullDistance)).toFloat().coerceAtMost(LOVE_MAX_ALPHA)
    }

    /** The base strength when the rival's distance is unknown or outside [guardRadius], deepening as it closes in. */
    fun jealousyOverlayAlpha(distance: Double?, guardRadius: Double): Float {
        if (distance == null || guardRadius <= 0.0 || distance >= guardRadius) return JEALOUSY_BASE_ALPHA
        val closeness = (1.0 - distance / guardRadius).toFloat()
        // Example: guardRadius 10 and distance 5 give closeness 0.5, so 0.12 + 0.28 × 0.5 = 0.26.
        return JEALOUSY_BASE_ALPHA + (JEALOUSY_MAX_ALPHA - JEALOUSY_BASE_ALPHA) * closeness
    }
}

/*
 * Pins the pure numbers behind the overlays and camera turning: vignette alphas computed from
 * distances and radii, and yaw, pitch and nudge angles.
 */
package io.github.zallenex.hexlove.client

import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OverlayMathTest {
    @Test
    fun `the love vignette appears only past the pull distance and is capped`() {
        // With a pull distance of 10, 8 blocks or no distance gives 0, 15 blocks gives 0.175, and
        // 100 blocks is held at the cap of 0.35.
        assertEquals(0f, OverlayMath.loveOverlayAlpha(8.0, 10.0))
        assertEquals(0f, OverlayMath.loveOverlayAlpha(null, 10.0))
        assertEquals(0.175f, OverlayMath.loveOverlayAlpha(15.0, 10.0), 1e-6f)
        assertEquals(0.35f, OverlayMath.loveOverlayAlpha(100.0, 10.0), 1e-6f)
    }

    @Test
    fun `jealousy deepens as the rival closes inside the guard radius`() {
        // No rival is treated the same as one outside the 8-block guard radius, and a closer rival
        // gives a stronger alpha.
        val far = OverlayMath.jealousyOverlayAlpha(20.0, 8.0)
        assertEquals(far, OverlayMath.jealousyOverlayAlpha(null, 8.0))
        assertTrue(OverlayMath.jealousyOverlayAlpha(2.0, 8.0) > OverlayMath.jealousyOverlayAlpha(6.0, 8.0))
        assertTrue(OverlayMath.jealousyOverlayAlpha(6.0, 8.0) > far)
    }

    @Test
    fun `the camera turns the short way round toward the target`() {
        // A target on +X is yaw -90 and one at 45 degrees upward is pitch -45. From 170 to -170
        // the short way is 20 degrees across 180, and a factor of 0.5 moves half of that, 10.
        val yaw = OverlayMath.yawTowards(Vec3.ZERO, Vec3(1.0, 0.0, 0.0))
        assertEquals(-90f, yaw, 1e-4f)
        assertEquals(10f, OverlayMath.cameraNudge(170f, -170f, 0.5f), 1e-4f)
        assertEquals(-45f, OverlayMath.pitchTowards(Vec3.ZERO, Vec3(1.0, 1.0, 0.0)), 1e-4f)
    }
}

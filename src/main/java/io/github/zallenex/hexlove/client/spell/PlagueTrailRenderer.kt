/*
 * Draws each client-side plague trail tile as a translucent mould stain made of one wide flattened
 * centre patch and three smaller side patches. render walks ClientPlagueTrails.snapshot() each
 * frame and computes every tile's age from the level time plus the partial tick. It skips tiles
 * older than 80 ticks and fades and colour-pulses the rest. Yaw and side-patch offsets come from
 * integer hashes of the tile's x and z, so a tile keeps the same layout between frames. drawPatch
 * squashes a SpellCubeMeshes cube into a slab, and lerpColor blends packed RGB values.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.client.ClientPlagueTrails
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object PlagueTrailRenderer {

    /**
     * Half sizes, so the centre patch is 0.84 blocks across and each side patch is 0.36.
     */
    private const val CENTRE_HALF_XZ = 0.42f
    private const val CENTRE_HALF_Y  = 0.008f
    private const val SIDE_HALF_XZ   = 0.18f
    private const val SIDE_HALF_Y    = 0.010f
    private const val Y_LIFT         = 0.02f

    private const val MOULD_DARK  = 0x172C1D
    private const val MOULD_MID   = 0x2F5236
    private const val MOULD_LIGHT = 0x5A8845

    @JvmStatic
    fun render(ps: PoseStack, buffers: MultiBufferSource, camera: Camera) {
        val mc    = Minecraft.m_91087_()
        val level = mc.f_91073_ ?: return
        val pt    = mc.m_91296_()
        val camPos = camera.m_90583_()

        // Including the partial tick lets the fade and pulse move smoothly between game ticks.
        val nowTicks = level.m_46467_().toDouble() + pt

        val lifeTicks = 80f

        for (t in ClientPlagueTrails.snapshot()) {
            // A tile whose bornAtTick is ahead of the clock counts as age 0, which gives fadeIn 0,
            // so it is skipped below rather than drawn with negative alpha.
            val rawAge = (nowTicks - t.bornAtTick).coerceAtLeast(0.0)
            if (rawAge >= lifeTicks) continue

            // Fades in over the first few ticks, then out over the tile's lifetime.
            val fadeT   = 1f - (rawAge.toFloat() / lifeTicks)
            val fadeIn  = (rawAge.toFloat() / 6f).coerceAtMost(1f)
            // For example, at age 3 fadeIn is 0.5 and fadeT is 0.9625, so alpha is about 0.48.
            // From age 6 on, alpha is just fadeT.
            val alpha   = (fadeT * fadeIn).coerceIn(0f, 1f)
            if (alpha <= 0.01f) continue

            // The pulse stays in 0..1, and its phase shifts with x+z so neighbouring tiles pulse
            // out of step.
            val pulse = 0.5f + 0.5f * sin(nowTicks.toFloat() * 0.08f + (t.x + t.z) * 0.35f)
            val centreColour = lerpColor(MOULD_DARK, MOULD_MID, pulse * 0.7f)
            val sideColour   = lerpColor(MOULD_MID, MOULD_LIGHT, pulse * 0.5f)
            val centreAlpha  = (alpha * 120).toInt().coerceIn(0, 120)
            val sideAlpha    = (alpha * 85).toInt().coerceIn(0, 85)

            // Adding 0.5 centres the patch on the block. Subtracting the camera position makes the
            // offset camera-relative.
            val cx = t.x + 0.5
            val cy = t.y + Y_LIFT
            val cz = t.z + 0.5
            ps.m_85836_()
            ps.m_85837_(cx - camPos.f_82479_, cy - camPos.f_82480_, cz - camPos.f_82481_)

            // Yaw and side-patch placement are derived from the tile position so they stay stable between frames.
            val centreYaw = ((t.x * 7 + t.z * 11) and 0xF) / 16f * (2f * PI.toFloat())
            ps.m_85836_()
            ps.m_252781_(Axis.f_252436_.m_252961_(centreYaw))
            drawPatch(ps, buffers, CENTRE_HALF_XZ, CENTRE_HALF_Y, centreColour, centreAlpha)
            ps.m_85849_()

            for (j in 0 until 3) {
                // h is a hash in 0..1 and r lies between 0.20 and 0.30. For x=0, z=0, j=1, h is
                // about 0.357 and r is about 0.214.
                val h = ((t.x * 31 + t.z * 17 + j * 91) and 0xFF) / 255f
                val angle = h * (2f * PI.toFloat())
                val r = 0.20f + ((t.x + t.z + j) and 7) / 7f * 0.10f
                val ox = cos(angle) * r
                val oz = sin(angle) * r
                // Reusing h means each side patch is turned to match its direction from the
                // centre.
                val yaw = h * (2f * PI.toFloat())
                ps.m_85836_()
                ps.m_85837_(ox.toDouble(), 0.0, oz.toDouble())
                ps.m_252781_(Axis.f_252436_.m_252961_(yaw))
                drawPatch(ps, buffers, SIDE_HALF_XZ, SIDE_HALF_Y, sideColour, sideAlpha)
                ps.m_85849_()
            }

            ps.m_85849_()
        }
    }

    // Draws a cube flattened vertically into a thin patch.
    private fun drawPatch(ps: PoseStack, buffers: MultiBufferSource,
                           halfXZ: Float, halfY: Float, colour: Int, alpha: Int) {
        ps.m_85836_()
        // Scaling Y by halfY/halfXZ flattens a cube of half size halfXZ to a vertical half size of
        // halfY, for example 0.008 for the centre.
        ps.m_85841_(1f, halfY / halfXZ, 1f)
        SpellCubeMeshes.drawCube(ps, buffers, halfXZ, colour, alpha, translucent = true)
        ps.m_85849_()
    }

    /**
     * Interpolates each 0xRRGGBB channel linearly and truncates the result: t=0 gives a and t=1
     * gives b. Callers pass at most 0.7 or 0.5.
     */
    private fun lerpColor(a: Int, b: Int, t: Float): Int {
        val ar = (a shr 16) and 0xFF
        val ag = (a shr 8) and 0xFF
        val ab = a and 0xFF
        val br = (b shr 16) and 0xFF
        val bg = (b shr 8) and 0xFF
        val bb = b and 0xFF
        val r = (ar + (br - ar) * t).toInt().coerceIn(0, 255)
        val g = (ag + (bg - ag) * t).toInt().coerceIn(0, 255)
        val bl = (ab + (bb - ab) * t).toInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or bl
    }
}

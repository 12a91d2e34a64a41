/*
 * Renders SpellAuraEntity as an animated aura with three dashed rings at different heights and
 * speeds, eight leaning struts between the outer and inner ring radii, and six orbiting cubes. All
 * geometry comes from SpellCubeMeshes tubes and cubes. It is animated by the entity's tick count
 * plus the partial tick and coloured from the entity's core and shell colours. The radius is
 * renderWidth clamped to 0.5..24, and the frustum check is overridden to return true.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellAuraEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Vector3f

class SpellAuraRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<SpellAuraEntity>(ctx) {

    override fun m_5478_(e: SpellAuraEntity): ResourceLocation = WHITE

    override fun m_7392_(
        e: SpellAuraEntity,
        yaw: Float,
        partial: Float,
        ps: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        val radius = e.renderWidth.coerceIn(0.5F, 24.0F)
        val time   = e.f_19797_ + partial
        val core   = e.coreColour
        val shell  = e.shellColour

        ps.m_85836_()
        ps.m_85837_(0.0, 0.05, 0.0)

        // Ring angles are in degrees. At time 100 the rings sit at 90, -140 and 210 degrees. Their
        // radii are 0.92, 1.0 and 0.78 of the radius, at heights 0.05, 1.05 and 2.0.
        drawRing(ps, buffers, radius * 0.92F, 0.045F, time * 0.9F, 0.05F, shell, 150)
        drawRing(ps, buffers, radius,          0.055F, -time * 1.4F, 1.05F, core,  190)
        drawRing(ps, buffers, radius * 0.78F,  0.040F, time * 2.1F,  2.00F, shell, 130)

        drawStruts(ps, buffers, radius, time, shell)

        drawMotes(ps, buffers, radius, time, core)

        ps.m_85849_()
        super.m_7392_(e, yaw, partial, ps, buffers, packedLight)
    }

    // Dashed ring: every other segment is skipped.
    private fun drawRing(
        ps: PoseStack, buffers: MultiBufferSource,
        r: Float, thickness: Float, angleDeg: Float, y: Float, c: Int, a: Int
    ) {
        // Only even segments are drawn, giving 16 dashes that each span 11.25 degrees.
        val segs = 32
        val base = Math.toRadians(angleDeg.toDouble()).toFloat()
        for (i in 0 until segs) {
            if (i % 2 == 1) continue
            val ta = base + (i.toFloat() / segs) * TAU
            val tb = base + ((i + 1).toFloat() / segs) * TAU
            SpellCubeMeshes.drawTube(
                ps, buffers,
                Vector3f(Mth.m_14089_(ta) * r, y, Mth.m_14031_(ta) * r),
                Vector3f(Mth.m_14089_(tb) * r, y, Mth.m_14031_(tb) * r),
                sides = 4, segments = 1,
                colour = c, alpha = a,
                roll = 0f
            ) { _ -> thickness }
        }
    }

    private fun drawStruts(ps: PoseStack, buffers: MultiBufferSource, r: Float, time: Float, shell: Int) {
        val count = 8
        // The struts turn 0.02 radians per tick, about 314 ticks per full circle.
        val base = time * 0.020F
        for (i in 0 until count) {
            val a = base + (i.toFloat() / count) * TAU
            // wobble ranges from 0.70 to 1.0 and scales both ends, so the struts drift in and out
            // together. At wobble 1, the bottom meets the lowest ring at y 0.05 and the top meets
            // the highest ring at y 2.0. Thickness tapers from 0.022 to 0.0132.
            val wobble = 0.85F + 0.15F * Mth.m_14031_(time * 0.08F + i)
            SpellCubeMeshes.drawTube(
                ps, buffers,
                Vector3f(Mth.m_14089_(a) * r * 0.92F * wobble, 0.05F, Mth.m_14031_(a) * r * 0.92F * wobble),
                Vector3f(Mth.m_14089_(a) * r * 0.78F * wobble, 2.0F, Mth.m_14031_(a) * r * 0.78F * wobble),
                sides = 4, segments = 2,
                colour = shell, alpha = 70,
                roll = 0f
            ) { t -> 0.022F * (1F - 0.4F * t) }
        }
    }

    private fun drawMotes(ps: PoseStack, buffers: MultiBufferSource, r: Float, time: Float, core: Int) {
        for (i in 0 until 6) {
            // Each mote gets its own speed and phase offset, so the six never move in step.
            val phase = time * (0.035F + i * 0.006F) + i * 1.05F
            // rr spans 0.10 to 0.80 of the radius, and yy spans 0.4 to 1.7.
            val rr = r * (0.45F + 0.35F * Mth.m_14031_(phase * 0.7F))
            val yy = 0.4F + 1.3F * (0.5F + 0.5F * Mth.m_14031_(phase * 1.7F))
            ps.m_85836_()
            // The first rotation turns the offset that follows, which makes the mote orbit. The
            // second rotation comes after the offset, so it spins the cube in place.
            ps.m_252781_(Axis.f_252436_.m_252977_(phase * 42F))
            ps.m_85837_(rr.toDouble(), yy.toDouble(), 0.0)
            ps.m_252781_(Axis.f_252529_.m_252977_(time * 7F + i * 30F))
            SpellCubeMeshes.drawCube(ps, buffers, 0.07F, core, 230, translucent = false)
            ps.m_85849_()
        }
    }

    /**
     * Returning true means the aura is drawn regardless of the frustum.
     */
    override fun m_5523_(e: SpellAuraEntity, f: Frustum, x: Double, y: Double, z: Double): Boolean = true

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
        private const val TAU = (Math.PI * 2).toFloat()
    }
}

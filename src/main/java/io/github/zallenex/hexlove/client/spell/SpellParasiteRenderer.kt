/*
 * Draws a tiny cube-built creature on the parasite entity, with every part drawn through
 * SpellCubeMeshes. The render method derives one alpha from a fade-in over the first ticks and a
 * fade-out over the last ticks of lifeTicks. It then lifts, shifts, bobs and spins the pose, and
 * passes the same time and alpha to each part helper inside one push/pop. Helpers that translate
 * or scale wrap that in their own push/pop, so no part's offset carries into the next.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellParasiteEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import kotlin.math.sin

class SpellParasiteRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<SpellParasiteEntity>(ctx) {

    override fun m_5478_(entity: SpellParasiteEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellParasiteEntity,
        entityYaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int
    ) {

        // Tick count plus partialTick keeps every sine below smooth between ticks.
        val time = entity.f_19797_ + partialTick

        val life = entity.lifeTicks.coerceAtLeast(1)
        val age = entity.syncedAge + partialTick
        val remaining = (life - age).coerceAtLeast(0f)

        // Fade-in uses whole ticks, so it steps 0, 1/6 and so on up to 1 at tick 6, and is 0 on
        // tick 0, where nothing is drawn. Fade-out uses the synced age: lifeTicks 100 at age 95.5
        // leaves 4.5 ticks and a factor of 0.45.
        val fadeIn = (entity.f_19797_ / FADE_IN_TICKS).coerceIn(0f, 1f)
        val fadeOut = (remaining / FADE_OUT_TICKS).coerceIn(0f, 1f)
        val globalAlpha = (fadeIn * fadeOut).coerceIn(0f, 1f)
        if (globalAlpha <= 0.01f) return

        val victimHeight = entity.victimHeight
        val victimWidth = entity.victimWidth

        pose.m_85836_()

        pose.m_85837_(0.0, HEAD_LIFT.toDouble(), 0.0)

        // Wide victims move the creature sideways by 28% of width and down by 15% of height; width
        // 2.0 and height 3.0 give +0.56 and −0.45.
        if (victimWidth > 1.2f) {
            pose.m_85837_(victimWidth * 0.28, -victimHeight * 0.15, 0.0)
        }

        val bob = sin(time * BOB_SPEED) * BOB_AMPLITUDE
        pose.m_85837_(0.0, bob.toDouble(), 0.0)

        // Spinning after the translations turns the creature about its lifted point rather than
        // the entity origin.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * ROT_SPEED))

        drawBody(pose, buffer, time, globalAlpha)
        drawHead(pose, buffer, time, globalAlpha)
        drawEyes(pose, buffer, time, globalAlpha)
        drawLegs(pose, buffer, time, globalAlpha)
        drawTail(pose, buffer, time, globalAlpha)
        drawAura(pose, buffer, time, globalAlpha)

        pose.m_85849_()
    }

    private fun drawBody(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        pose.m_85836_()

        // Outer membrane
        val membrane = (30 * alpha).toInt().coerceIn(0, 255)
        // BODY_MEMBRANE (0.075) is larger than BODY_CORE (0.055), so this faint layer at 30/255 of
        // alpha surrounds the darker core.
        SpellCubeMeshes.drawCube(pose, buffer, BODY_MEMBRANE, BODY_LIGHT, membrane, true)

        // Inner shell
        val coreA = (240 * alpha).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawCube(pose, buffer, BODY_CORE, BODY_DARK, coreA, false)

        pose.m_85849_()
    }

    private fun drawHead(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        pose.m_85836_()
        pose.m_85837_(HEAD_OFFSET_X.toDouble(), 0.0, 0.0)

        val a = (235 * alpha).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawCube(pose, buffer, HEAD_SIZE, BODY_LIGHT, a, false)

        pose.m_85849_()
    }

    private fun drawEyes(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        // simple ominous pulse
        val pulse = 0.6f + 0.4f * (0.5f + 0.5f * sin(time * EYE_PULSE_SPEED))
        val eyeA = (255 * alpha * pulse).toInt().coerceIn(0, 255)

        // side mirrors the two eyes across z, each 0.65 × HEAD_SIZE from the centre line and
        // raised and pushed along +x by 0.3 × HEAD_SIZE from the head centre.
        for (side in intArrayOf(-1, 1)) {
            pose.m_85836_()
            pose.m_85837_(
                (HEAD_OFFSET_X + HEAD_SIZE * 0.30f).toDouble(),
                (HEAD_SIZE * 0.30f).toDouble(),
                (side * HEAD_SIZE * 0.65f).toDouble()
            )
            SpellCubeMeshes.drawCube(pose, buffer, EYE_SIZE, EYE_COLOUR, eyeA, false)
            pose.m_85849_()
        }
    }

    private fun drawLegs(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        val legA = (235 * alpha).toInt().coerceIn(0, 255)

        val legTop = BODY_CORE * 0.75f

        for (fx in intArrayOf(-1, 1)) {
            for (fz in intArrayOf(-1, 1)) {
                pose.m_85836_()

                // The corners get phase offsets of −2.6, −0.8, 0.8 and 2.6, which keeps the four
                // legs out of step; the wiggle only moves z.
                val wiggle = sin(time * LEG_WIGGLE_SPEED + fx * 1.7f + fz * 0.9f) * LEG_WIGGLE

                // Legs sit at ±0.04125 in x and z, centred 0.085 below the body centre (BODY_CORE
                // + LEG_HALF_Y).
                pose.m_85837_(
                    (fx * legTop).toDouble(),
                    (-BODY_CORE - LEG_HALF_Y).toDouble(),
                    (fz * legTop + wiggle).toDouble()
                )

                drawLegPixel(pose, buffer, legA)

                pose.m_85849_()
            }
        }
    }

    private fun drawLegPixel(pose: PoseStack, buffer: MultiBufferSource, alpha: Int) {
        pose.m_85836_()

        // Only y is scaled, so the cube is drawn 1.8 times taller than it is wide.
        pose.m_85841_(1.0f, LEG_STRETCH_Y, 1.0f)

        SpellCubeMeshes.drawCube(pose, buffer, LEG_HALF_XZ, BODY_DARK, alpha, false)

        pose.m_85849_()
    }

    private fun drawTail(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        val a = (220 * alpha).toInt().coerceIn(0, 255)

        // cx carries over between segments because each translation is measured from the body, and
        // it is decremented before drawing. This puts the centres at about −0.093, −0.128 and
        // −0.163.
        var cx = -BODY_CORE * 1.05f
        var cy = 0f

        val segments = 3
        for (i in 0 until segments) {
            pose.m_85836_()

            // Subtracting i × 0.9 lags each segment behind the previous one, so the wave travels
            // toward the tip; the 0.6, 1.0, 1.4 multipliers below make the tip swing widest.
            val phase = time * TAIL_WAVE_SPEED - i * TAIL_WAVE_PHASE
            val wave = sin(phase) * TAIL_WAVE_AMP

            val seg = (0.6f + 0.4f * i)
            cx -= TAIL_SEGMENT_LEN
            val cz = wave * seg

            pose.m_85837_(cx.toDouble(), cy.toDouble(), cz.toDouble())

            // The fraction is 0, 0.5 and 1 across the three segments, giving sizes 0.024, 0.018
            // and 0.012; coerceAtLeast(1) avoids dividing by zero if segments is 1.
            val half = Mth.m_14179_(i.toFloat() / (segments - 1).coerceAtLeast(1), TAIL_HALF_START, TAIL_HALF_END)
            SpellCubeMeshes.drawCube(pose, buffer, half, BODY_DARK, a, false)

            pose.m_85849_()
        }
    }

    private fun drawAura(pose: PoseStack, buffer: MultiBufferSource, time: Float, alpha: Float) {
        // breathe ranges from 0.9 to 1.0, so the aura size swings between 0.117 and 0.130, drawn
        // at 55/255 of the global alpha.
        val breathe = 0.90f + 0.10f * sin(time * AURA_BREATHE_SPEED)
        val aAura = (55 * alpha).toInt().coerceIn(0, 255)

        SpellCubeMeshes.drawCube(
            pose,
            buffer,
            AURA_HALF * breathe,
            AURA_COLOUR,
            aAura,
            true
        )
    }

    override fun m_5523_(entity: SpellParasiteEntity, frustum: Frustum, x: Double, y: Double, z: Double): Boolean {
        // The extra test uses the bounding box grown by 2.0, because the creature is drawn offset
        // from the entity and can be on screen while the plain box is not.
        return super.m_5523_(entity, frustum, x, y, z) || frustum.m_113029_(entity.m_20191_().m_82400_(2.0))
    }

    companion object {
        private val WHITE: ResourceLocation =
            ResourceLocation("minecraft", "textures/misc/white.png")

        private const val FADE_IN_TICKS = 6f
        private const val FADE_OUT_TICKS = 10f

        private const val HEAD_LIFT = 0.15f

        private const val BODY_CORE = 0.055f
        private const val BODY_MEMBRANE = 0.075f
        private const val BODY_DARK = 0x1A0632
        private const val BODY_LIGHT = 0x4A1080

        private const val HEAD_OFFSET_X = 0.080f
        private const val HEAD_SIZE = 0.038f

        private const val EYE_SIZE = 0.014f
        private const val EYE_COLOUR = 0xB0FF60

        private const val EYE_PULSE_SPEED = 0.22f

        private const val LEG_HALF_XZ = 0.017f   // Width
        private const val LEG_HALF_Y = 0.030f  // Half height
        private const val LEG_STRETCH_Y = 1.80f   // Y stretch factor
        private const val LEG_WIGGLE = 0.008f
        private const val LEG_WIGGLE_SPEED = 0.28f

        private const val TAIL_SEGMENT_LEN = 0.035f
        private const val TAIL_HALF_START = 0.024f
        private const val TAIL_HALF_END = 0.012f
        private const val TAIL_WAVE_SPEED = 0.35f
        private const val TAIL_WAVE_PHASE = 0.90f
        private const val TAIL_WAVE_AMP = 0.030f

        private const val AURA_HALF = 0.130f
        private const val AURA_COLOUR = 0x9B4CDB
        private const val AURA_BREATHE_SPEED = 0.14f

        private const val BOB_SPEED = 0.20f
        private const val BOB_AMPLITUDE = 0.025f

        private const val ROT_SPEED = 0.50f
    }
}

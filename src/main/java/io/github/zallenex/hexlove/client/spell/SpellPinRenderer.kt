package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellPinEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Vector3f
import kotlin.math.PI
import kotlin.math.sin

/**
 * Client renderer for [SpellPinEntity].
 *
 * The renderer's origin sits at the victim's feet. From there we lift to
 * a fraction of the victim's hitbox height and fan out four bolt shafts
 * angled inward toward the centre, give them steel heads + three
 * fletching fins, and add a thin broken shimmer ring on the ground
 * underneath.
 *
 * The bolts slide in over the first [IMPACT_TICKS] ticks, and the whole
 * assembly fades in the final [FADE_TICKS] ticks of
 * [SpellPinEntity.totalTicks].
 */
class SpellPinRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellPinEntity>(context) {

    override fun m_5478_(entity: SpellPinEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellPinEntity,
        yaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int,
    ) {
        // Clamped to at least 1 so a zero or negative totalTicks still gives a positive lifetime.
        // Such a pin is then drawn for at most one tick.
        val total = entity.getTotalTicks().coerceAtLeast(1)
        val ageWithPartial = entity.f_19797_ + partialTick
        val ticksLeft = ((total - ageWithPartial).coerceAtLeast(0f))
        // Nothing is drawn once age reaches total, so a frame that arrives after expiry never
        // draws the pin at zero alpha.
        if (ticksLeft <= 0f) return

        // With FADE_TICKS = 8 and 4 ticks left, t = 0.5 and alpha = 0.25.
        val alpha = if (ticksLeft < FADE_TICKS) {
            // Squared fade over the last FADE_TICKS ticks.
            val t = (ticksLeft / FADE_TICKS).coerceIn(0f, 1f)
            t * t
        } else 1.0f

        // Impact progress eased over the first IMPACT_TICKS ticks.
        val popT = (ageWithPartial / IMPACT_TICKS).coerceIn(0f, 1f)
        // At age 2 of 4, popT = 0.5 and popScale = 1 - 0.125 = 0.875, so most of the motion
        // happens early.
        val popScale = 1f - (1f - popT) * (1f - popT) * (1f - popT)   // ease-out-cubic

        val victimHeight = entity.getVictimHeight()
        val victimWidth = entity.getVictimWidth()

        poseStack.m_85836_()
        // The renderer's local origin is at the victim's feet; lift to
        // a fraction of the victim's height.
        poseStack.m_85837_(0.0, victimHeight * PIN_HEIGHT_FRAC, 0.0)

        // 4 bolts at +45°/+135°/+225°/+315° rotated horizontally so they
        // converge inward at the pin point. A small sin-based yaw jitter
        // per bolt breaks up the symmetry.
        val boltCount = 4
        // Runs from 1.0 at spawn down to 0.55 once popScale reaches 1. The shaft length goes from
        // 0.65 to about 0.36 blocks.
        val spread = 0.55f + 0.45f * (1f - popScale)         // slide in over IMPACT_TICKS
        for (i in 0 until boltCount) {
            // sin(0) = 0, so bolt 0 sits exactly at 45°. Bolt 1 lands near 135 + 6·sin(1.7) ≈
            // 141°.
            val angleDeg = 45f + i * (360f / boltCount) + PIN_YAW_JITTER * sin(i * 1.7f)
            poseStack.m_85836_()
            poseStack.m_252781_(Axis.f_252436_.m_252977_(angleDeg))
            // Tilt the bolts so they're angled towards the pin centre.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-8f))
            drawBolt(poseStack, buffer, victimWidth.toFloat(), spread, alpha)
            poseStack.m_85849_()
        }
        poseStack.m_85849_()

        // Ground-shimmer ring at the victim's foot point, sized to the
        // hitbox + a small outward bulge, pulsing gently.
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, 0.05, 0.0)
        drawGroundRing(poseStack, buffer, victimWidth.toFloat(), ageWithPartial, alpha)
        poseStack.m_85849_()

        // Called after all pushes are popped, so the base renderer sees the untouched feet origin.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight)
    }

    private fun drawBolt(
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        victimWidth: Float,
        spread: Float,
        alpha: Float,
    ) {
        // Bolt orientation: shaft runs along +X in local space, with the
        // head nearest the victim.
        val start = Vector3f(victimWidth * 0.55f, 0f, 0f)
        // Only the outer end depends on spread. The inner end stays at 0.55 × victimWidth, so
        // shrinking pulls the nock in toward the victim.
        val end = Vector3f(victimWidth * 0.55f + BOLT_LENGTH * spread, 0f, 0f)

        // Capped at 215 and 185 rather than 255, so even at full alpha the bolts and fins stay
        // slightly translucent.
        val shaftAlpha = (alpha * 215f).toInt().coerceIn(0, 255)
        val tipAlpha = (alpha * 185f).toInt().coerceIn(0, 255)

        // Shaft from the head to the nock.
        SpellCubeMeshes.drawTube(
            poseStack, buffer, start, end,
            sides = 6, segments = 4,
            colour = SHAFT_COLOUR, alpha = shaftAlpha,
            roll = 0f,
            radiusAt = { t ->
                // Ramp up over the first 12 %, taper off over the last 15 %.
                val capT = if (t < 0.12f) t / 0.12f else if (t > 0.85f) 1f - (t - 0.85f) / 0.15f else 1f
                SHAFT_RADIUS * capT
            },
        )

        // Steel head — a short tube from `start` to `tip`, thicker than
        // the shaft and narrowing along its length.
        val tip = Vector3f(start).lerp(end, 0.18f)
        // Drawn over the first 18 % of the shaft. The radius runs from 1.6 × 0.028 ≈ 0.045 down to
        // 0.8 × 0.028 ≈ 0.022 as t goes from 0 to 1.
        SpellCubeMeshes.drawTube(
            poseStack, buffer, start, tip,
            sides = 6, segments = 2,
            colour = TIP_COLOUR, alpha = shaftAlpha,
            roll = 0f,
            radiusAt = { t -> SHAFT_RADIUS * (1.6f - t * 0.8f) },
        )

        // Three small fins near the nock, arranged at 120° around
        // the shaft axis. Rendered as flat scaled cubes for a
        // "fletched arrow" silhouette.
        val fletchAt = Vector3f(start).lerp(end, 0.78f)
        poseStack.m_85836_()
        // Fins sit 78 % of the way from start to end, so they follow the nock as spread changes.
        poseStack.m_85837_(fletchAt.x.toDouble(), fletchAt.y.toDouble(), fletchAt.z.toDouble())
        for (k in 0 until 3) {
            poseStack.m_85836_()
            poseStack.m_252781_(Axis.f_252529_.m_252977_(k * 120f))
            poseStack.m_85836_()
            // Scale the shaft-sized cube into a thin fin: long along Y,
            // thin along Z, unchanged along X.
            poseStack.m_85841_(1f, FLETCH_LENGTH / SHAFT_RADIUS, FLETCH_THICKNESS / SHAFT_RADIUS)
            SpellCubeMeshes.drawCube(poseStack, buffer, SHAFT_RADIUS, FLETCH_COLOUR, tipAlpha, true)
            poseStack.m_85849_()
            poseStack.m_85849_()
        }
        poseStack.m_85849_()
    }

    private fun drawGroundRing(
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        victimWidth: Float,
        age: Float,
        alpha: Float,
    ) {
        // For a 0.6-wide victim, 0.54 + 0.25 = 0.79 blocks, then ±0.05 from the pulse.
        val radius = victimWidth * 0.9f + 0.25f
        val pulse = 0.05f * Mth.m_14031_(age * 0.35f)
        val ringR = radius + pulse
        // Before the fade, this swings between 136 and 204 in step with the radius pulse.
        val ringAlpha = (170f * alpha * (0.8f + 0.2f * Mth.m_14031_(age * 0.35f))).toInt().coerceIn(0, 255)

        // Sparse ring — alternate-segment skip so the ring reads as
        // broken arcs of light rather than a solid band.
        val segs = 16
        for (segIdx in 0 until segs) {
            // Odd segments are skipped, leaving 8 arcs of 22.5° each with equal gaps.
            if (segIdx % 2 == 1) continue
            val a0 = (segIdx.toFloat() / segs) * TAU
            val a1 = ((segIdx + 1).toFloat() / segs) * TAU
            // Each arc is a straight chord between its two endpoints, not a true curve.
            val p0 = Vector3f(Mth.m_14089_(a0) * ringR, 0f, Mth.m_14031_(a0) * ringR)
            val p1 = Vector3f(Mth.m_14089_(a1) * ringR, 0f, Mth.m_14031_(a1) * ringR)
            SpellCubeMeshes.drawTube(
                poseStack, buffer, p0, p1,
                sides = 4, segments = 1,
                colour = RING_COLOUR, alpha = ringAlpha,
                roll = 0f,
                radiusAt = { 0.035f },
            )
        }
    }

    /**
     * Always true, so the pin is not frustum-culled when the bolts or ring extend past the
     * entity's own box.
     */
    override fun m_5523_(entity: SpellPinEntity, camera: Frustum, camX: Double, camY: Double, camZ: Double): Boolean = true

    companion object {
        private const val TAU = (2.0 * PI).toFloat()
        private const val IMPACT_TICKS = 4f
        private const val FADE_TICKS = 8f
        private const val PIN_HEIGHT_FRAC = 0.55
        private const val PIN_YAW_JITTER = 6f

        private const val BOLT_LENGTH = 0.65f
        private const val SHAFT_RADIUS = 0.028f
        private const val FLETCH_LENGTH = 0.16f
        private const val FLETCH_THICKNESS = 0.005f

        private const val SHAFT_COLOUR = 0x5A3820    // dark-oak brown
        private const val TIP_COLOUR = 0xD8D4C2      // bright steel
        private const val FLETCH_COLOUR = 0xD03040   // crimson thread

        private const val RING_COLOUR = 0xE85050     // hot ruby

        private val WHITE: ResourceLocation = ResourceLocation("minecraft", "textures/misc/white.png")
    }
}

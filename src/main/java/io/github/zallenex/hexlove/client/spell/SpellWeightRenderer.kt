/*
 * Draws a floating weight held over a victim by two chains, timed by the entity's tick count. The
 * render pass computes shared animation values (fade, bob, spin, fall), then draws the chains in
 * the entity's frame. It then moves to the body centre and rotates the frame before drawing the
 * body, handle and rune. The helpers all build their shapes from scaled cubes and tubes passed to
 * SpellCubeMeshes, with alpha from mkAlpha. Only the chains are drawn before the body-centre
 * offset; everything else is drawn in that offset and rotated frame.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import io.github.zallenex.hexlove.entity.spell.SpellWeightEntity

import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth

import org.joml.Vector3f

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Renders the spell weight: a floating plate with a handle, hung on two chains from the victim's
 * shoulders, that fades in, bobs, and finally tips over and falls away. Geometry is built from
 * cubes and tubes through [SpellCubeMeshes].
 */
class SpellWeightRenderer(
    context: EntityRendererProvider.Context
) : EntityRenderer<SpellWeightEntity>(context) {

    override fun m_5478_(entity: SpellWeightEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellWeightEntity,
        entityYaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        // Adding partialTick gives a fractional time, so motion between whole ticks is smooth; the
        // fade-in below uses the whole tick count alone.
        val time = entity.f_19797_.toFloat() + partialTick
        val stacks = entity.getStacks()
        // Life is clamped to at least 1 tick.
        val life = entity.getLifeTicks().coerceAtLeast(1)
        // The fall runs over the last FADE_OUT_TICKS of life. With life 100 it starts at time 60;
        // at time 80 progress is 0.5, and it holds at 1 from time 100.
        val fallProgress = ((time - (life - FADE_OUT_TICKS)) / FADE_OUT_TICKS).coerceIn(0f, 1f)
        val fadeIn = (entity.f_19797_.toFloat() / FADE_IN_TICKS).coerceIn(0f, 1f)
        // Cubic ease of the fade once the fall has begun.
        val fadeOut = 1f - fallProgress * fallProgress * fallProgress
        // At full fade-in before the fall, alpha is 0.7; at fall progress 0.5 the fade term is 1 -
        // 0.125 = 0.875, giving about 0.61.
        val alphaScale = fadeIn * fadeOut * WEIGHT_OPACITY
        val bodyHalf = bodyHalfExtent(stacks)
        val handleHalf = bodyHalf * HANDLE_HALF_RATIO
        val handleWidth = bodyHalf * HANDLE_WIDTH_RATIO
        val handleThickness = bodyHalf * HANDLE_THICKNESS_RATIO
        // Only the low 16 bits of the entity id are used, scaled by about π/180. Each weight
        // therefore gets its own fixed offset for bob, spin, rune glow and chain sway.
        val phase = (entity.m_19879_() and 0xFFFF).toFloat() * 0.017453f
        val bobPhase = (time / BOB_PERIOD_TICKS) * (PI * 2).toFloat() + phase
        // The bob is never positive: it swings between 0 and -0.055 below rest once every 22
        // ticks. It shrinks to nothing as the fall completes.
        val bob = -(BOB_AMPLITUDE * (sin(bobPhase) * 0.5f + 0.5f)) * (1f - fallProgress)
        // The spin speeds up to five times its base rate at the end of the fall.
        val spinBoost = 1f + fallProgress * 4f
        val yawSpin = (time * 0.020f * spinBoost + phase) % ((PI * 2).toFloat())
        val fallDrop = -FALL_DISTANCE * fallProgress * fallProgress
        val fallTilt = fallProgress * FALL_TILT_RAD
        val chainLength = CHAIN_HEIGHT_BASE + bodyHalf * 0.35f
        // With one stack, bodyHalf is 0.24 and the chain length is 0.25 + 0.084 = 0.334, so the
        // centre rests at 0.574 before bob and drop.
        val bodyCentreY = chainLength + bodyHalf + bob + fallDrop

        pose.m_85836_()
        val victimHeight = entity.getVictimHeight().coerceAtLeast(0.4f)
        // A 1.8-tall victim gives a span of 0.36; the 0.4 floor on height would give 0.08, which
        // the 0.14 floor lifts.
        val shoulderSpan = (victimHeight * SHOULDER_SPAN_RATIO).coerceAtLeast(0.14f)
        val shoulderY = 0f
        // The anchor sits above the body top at ±0.65 of handleWidth, the same X as the handle's
        // base posts, so the chain ends meet them.
        val handleAnchorY = bodyCentreY + bodyHalf + handleHalf * 0.6f
        // Chains fade twice as fast as the body: at fall progress 0.5 their alpha is already zero.
        val chainAlphaScale = alphaScale * (1f - (fallProgress * 2f).coerceAtMost(1f))
        // Near-invisible chains are skipped entirely rather than drawn at a tiny alpha.
        if (chainAlphaScale > 0.005f) {
            drawChain(
                pose, buffers, time, phase,
                fromX = -shoulderSpan, fromY = shoulderY, fromZ = 0f,
                toX = -handleWidth * 0.65f, toY = handleAnchorY, toZ = 0f,
                thickness = handleThickness * 0.45f, alphaScale = chainAlphaScale, seedOffset = 0x00
            )
            // Adding 3.14 to the phase puts this chain's sway roughly opposite the left one.
            drawChain(
                pose, buffers, time, phase + 3.14f,
                fromX = shoulderSpan, fromY = shoulderY, fromZ = 0f,
                toX = handleWidth * 0.65f, toY = handleAnchorY, toZ = 0f,
                thickness = handleThickness * 0.45f, alphaScale = chainAlphaScale, seedOffset = 0x89
            )
        }

        pose.m_85836_()
        pose.m_85837_(0.0, bodyCentreY.toDouble(), 0.0)
        // The tilt is applied only once the fall has measurably begun.
        if (fallTilt > 1.0e-4f) pose.m_252781_(Axis.f_252529_.m_252961_(fallTilt))
        pose.m_252781_(Axis.f_252436_.m_252961_(yawSpin))

        drawBody(pose, buffers, bodyHalf, alphaScale)
        drawHandle(pose, buffers, bodyHalf, handleHalf, handleWidth, handleThickness, alphaScale)

        val runeGlow = 0.55f + 0.45f * sin(time * 0.110f + phase)
        drawRune(pose, buffers, bodyHalf, time, phase, alphaScale, runeGlow)

        pose.m_85849_()
        pose.m_85849_()
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight)
    }

    /**
     * The core cube is slightly smaller than the body so the face plates at 0.90 of the half
     * extent sit on its surface. No top plate is drawn, which leaves the top to the shoulders and
     * rune.
     */
    private fun drawBody(pose: PoseStack, buffers: MultiBufferSource, half: Float, alphaScale: Float) {
        val core = mkAlpha(0xFF, alphaScale)
        val edgeCore = mkAlpha(0xFF, alphaScale)

        // Filled core behind the face plates.
        SpellCubeMeshes.drawCube(pose, buffers, half * 0.95f, BODY_COLOUR, core, true)

        // Face plates on the four sides and the bottom.
        val faceHalfSide = half * 0.85f
        val faceHalfDepth = half * 0.10f
        val faceOffset = half * 0.90f
        drawFacePlate(pose, buffers, faceHalfDepth, faceHalfSide, faceHalfSide, faceOffset, 0f, 0f, BODY_COLOUR, core)
        drawFacePlate(pose, buffers, faceHalfDepth, faceHalfSide, faceHalfSide, -faceOffset, 0f, 0f, BODY_COLOUR, core)
        drawFacePlate(pose, buffers, faceHalfSide, faceHalfSide, faceHalfDepth, 0f, 0f, faceOffset, BODY_COLOUR, core)
        drawFacePlate(pose, buffers, faceHalfSide, faceHalfSide, faceHalfDepth, 0f, 0f, -faceOffset, BODY_COLOUR, core)
        // The bottom plate uses a darker colour constant than the four side plates.
        drawFacePlate(pose, buffers, faceHalfSide, faceHalfDepth, faceHalfSide, 0f, -faceOffset, 0f, BOTTOM_COLOUR, edgeCore)

        // Chamfer blocks on all eight corners.
        val cornerHalf = half * 0.36f
        val cornerOffset = half * 0.78f
        // The three ±1 loops give all 8 corners, each offset 0.78 of the half extent along every
        // axis.
        for (sx in -1..1 step 2) {
            for (sy in -1..1 step 2) {
                for (sz in -1..1 step 2) {
                    drawFacePlate(pose, buffers, cornerHalf, cornerHalf, cornerHalf,
                        sx * cornerOffset, sy * cornerOffset, sz * cornerOffset, CHAMFER_COLOUR, edgeCore)
                }
            }
        }

        // Top shoulders under the handle posts.
        val shoulderHalf = half * 0.22f
        val shoulderOffsetY = half * 0.90f
        val shoulderOffsetX = half * 0.55f
        drawFacePlate(pose, buffers, shoulderHalf, shoulderHalf * 0.85f, shoulderHalf, shoulderOffsetX, shoulderOffsetY, 0f, HANDLE_BASE_COLOUR, core)
        drawFacePlate(pose, buffers, shoulderHalf, shoulderHalf * 0.85f, shoulderHalf, -shoulderOffsetX, shoulderOffsetY, 0f, HANDLE_BASE_COLOUR, core)
    }

    /**
     * All handle points lie in the Z = 0 plane. Two straight posts rise from baseY and lean
     * outward from 0.65 to 0.85 of the width. A five-point curved tube joins their tops over an
     * apex a little above topY.
     */
    private fun drawHandle(
        pose: PoseStack,
        buffers: MultiBufferSource,
        bodyHalf: Float,
        handleHalf: Float,
        handleWidth: Float,
        handleThickness: Float,
        alphaScale: Float
    ) {
        val a = mkAlpha(0xFF, alphaScale)
        val baseY = bodyHalf * 0.95f
        val topY = baseY + handleHalf * 1.6f
        val arcApex = topY + handleHalf * 0.25f
        val leftBase = Vector3f(-handleWidth * 0.65f, baseY, 0f)
        val leftTop = Vector3f(-handleWidth * 0.85f, topY, 0f)
        val rightBase = Vector3f(handleWidth * 0.65f, baseY, 0f)
        val rightTop = Vector3f(handleWidth * 0.85f, topY, 0f)
        val arcMidLeft = Vector3f(-handleWidth * 0.45f, arcApex, 0f)
        val arcMid = Vector3f(0f, arcApex + handleHalf * 0.10f, 0f)
        val arcMidRight = Vector3f(handleWidth * 0.45f, arcApex, 0f)

        SpellCubeMeshes.drawTube(pose, buffers, leftBase, leftTop, sides = 8, segments = 2,
            colour = HANDLE_METAL, alpha = a, roll = 0f,
            radiusAt = { handleThickness * 1.15f })
        SpellCubeMeshes.drawTube(pose, buffers, rightBase, rightTop, sides = 8, segments = 2,
            colour = HANDLE_METAL, alpha = a, roll = 0f,
            radiusAt = { handleThickness * 1.15f })
        SpellCubeMeshes.drawCurvedTube(
            pose, buffers,
            listOf(leftTop, arcMidLeft, arcMid, arcMidRight, rightTop),
            sides = 8,
            colour = HANDLE_METAL,
            alpha = a,
            roll = 0f,
            radiusAt = { handleThickness }
        )

        // Each bolt is a short, wider tube centred on a post base, spanning 6% of baseY below and
        // above it.
        for (side in intArrayOf(-1, 1)) {
            SpellCubeMeshes.drawTube(
                pose, buffers,
                Vector3f(side * handleWidth * 0.65f, baseY * 0.94f, 0f),
                Vector3f(side * handleWidth * 0.65f, baseY * 1.06f, 0f),
                sides = 8, segments = 1, colour = HANDLE_BOLT, alpha = a, roll = 0f,
                radiusAt = { handleThickness * 1.45f }
            )
        }
    }

    private fun drawRune(
        pose: PoseStack,
        buffers: MultiBufferSource,
        bodyHalf: Float,
        time: Float,
        phase: Float,
        alphaScale: Float,
        glow: Float
    ) {
        // The glow passed in ranges from 0.10 to 1.0, so the colour is never fully the dark end.
        // The alpha base ranges from 204 to 255 before scaling.
        val cross = mixRgb(RUNE_DARK, RUNE_BRIGHT, glow)
        val runeAlpha = mkAlpha((200f + 55f * glow).toInt(), alphaScale)
        val runeY = bodyHalf * 1.01f
        pose.m_85836_()
        pose.m_85837_(0.0, runeY.toDouble(), 0.0)
        // The rune turns on its own slow spin on top of the body's yaw.
        pose.m_252781_(Axis.f_252436_.m_252961_(time * 0.030f + phase * 0.5f))
        val armLen = bodyHalf * 0.62f
        val armThick = bodyHalf * 0.11f
        // Two flat bars crossing at the centre form the cross; the four dots sit on the diagonals
        // at 0.55 of the half extent.
        drawFacePlate(pose, buffers, armLen, armThick * 0.4f, armThick, 0f, 0f, 0f, cross, runeAlpha)
        drawFacePlate(pose, buffers, armThick, armThick * 0.4f, armLen, 0f, 0f, 0f, cross, runeAlpha)
        val dotOffset = bodyHalf * 0.55f
        val dotHalf = bodyHalf * 0.09f
        for (sx in -1..1 step 2) {
            for (sz in -1..1 step 2) {
                drawFacePlate(pose, buffers, dotHalf, dotHalf * 0.5f, dotHalf, sx * dotOffset, 0f, sz * dotOffset, cross, runeAlpha)
            }
        }
        pose.m_85849_()
    }

    /**
     * A chain is five straight tube links along the line from shoulder to anchor, each bent
     * sideways by the same wobble amount.
     */
    private fun drawChain(
        pose: PoseStack,
        buffers: MultiBufferSource,
        time: Float,
        phase: Float,
        fromX: Float, fromY: Float, fromZ: Float,
        toX: Float, toY: Float, toZ: Float,
        thickness: Float,
        alphaScale: Float,
        seedOffset: Int
    ) {
        val a = mkAlpha(0xFF, alphaScale)
        val links = 5
        // One wobble value is shared by every link of a chain, so the whole chain sways as a unit.
        // seedOffset shifts its timing between the two chains.
        val wobble = Mth.m_14031_(time * 0.10f + phase + seedOffset * 0.017f) * (thickness * 0.35f)
        for (i in 0 until links) {
            val t0 = i.toFloat() / links
            val t1 = (i + 1).toFloat() / links
            val mid0 = wobbleXZ(fromX, fromY, fromZ, toX, toY, toZ, t0, wobble)
            val mid1 = wobbleXZ(fromX, fromY, fromZ, toX, toY, toZ, t1, wobble)
            // Even links use the full thickness and odd links 0.72 of it, which gives the
            // alternating link look.
            val thick = if ((i and 1) == 0) thickness else thickness * 0.72f
            SpellCubeMeshes.drawTube(
                pose, buffers, mid0, mid1,
                sides = 6, segments = 1, colour = CHAIN_METAL, alpha = a,
                roll = 0f,
                radiusAt = { thick }
            )
        }
    }

    /**
     * Returns the point at fraction t along the segment, pushed sideways in the XZ plane,
     * perpendicular to the segment's horizontal direction.
     */
    private fun wobbleXZ(
        fx: Float, fy: Float, fz: Float,
        tx: Float, ty: Float, tz: Float,
        t: Float, amp: Float
    ): Vector3f {
        val dx = tx - fx
        val dz = tz - fz
        // The floor on len avoids dividing by zero when both ends share X and Z; the sideways push
        // is then zero. With both Z values at 0 the push is purely along Z.
        val len = kotlin.math.sqrt(dx * dx + dz * dz).coerceAtLeast(1.0e-4f)
        val px = -dz / len
        val pz = dx / len
        // The sway is a triangle over t: zero at t = 0 and t = 1, so both ends stay pinned, and
        // the full amp at t = 0.5.
        val sway = amp * (1f - abs(t * 2f - 1f))
        return Vector3f(
            fx + (tx - fx) * t + px * sway,
            fy + (ty - fy) * t,
            fz + (tz - fz) * t + pz * sway
        )
    }

    /**
     * Draws a box with half extents hx, hy and hz centred at the given offset. It passes hy as the
     * cube size and scales X and Z by hx/hy and hz/hy. The 1e-4 floor keeps the divisor above
     * zero.
     */
    private fun drawFacePlate(
        pose: PoseStack,
        buffers: MultiBufferSource,
        hx: Float, hy: Float, hz: Float,
        ox: Float, oy: Float, oz: Float,
        colour: Int,
        alpha: Int
    ) {
        pose.m_85836_()
        pose.m_85837_(ox.toDouble(), oy.toDouble(), oz.toDouble())
        val base = hy.coerceAtLeast(1.0e-4f)
        pose.m_85841_(hx / base, 1f, hz / base)
        SpellCubeMeshes.drawCube(pose, buffers, base, colour, alpha, true)
        pose.m_85849_()
    }

    /**
     * Each stack beyond the first adds 0.06 before the 0.8 scale: one stack gives 0.24 and three
     * give 0.336.
     */
    private fun bodyHalfExtent(stacks: Int): Float =
        (0.30f + 0.06f * (stacks - 1)) * SIZE_SCALE

    /**
     * Both inputs are clamped, so the result is always within 0..255. For example, 255 at scale
     * 0.7 gives 178.5, which truncates to 178.
     */
    private fun mkAlpha(base: Int, scale: Float): Int =
        (base.coerceIn(0, 255) * scale.coerceIn(0f, 1f)).toInt().coerceIn(0, 255)

    /**
     * Blends each 8-bit RGB channel on its own and repacks them; any bits above the low 24 are
     * dropped.
     */
    private fun mixRgb(from: Int, to: Int, k: Float): Int {
        val f = k.coerceIn(0f, 1f)
        val r = mixRgbChannel(from, to, f, 16)
        val g = mixRgbChannel(from, to, f, 8)
        val b = mixRgbChannel(from, to, f, 0)
        return (r shl 16) or (g shl 8) or b
    }

    private fun mixRgbChannel(from: Int, to: Int, f: Float, shift: Int): Int {
        val a = from shr shift and 0xff
        val b = to shr shift and 0xff
        // For example, a channel of 64 blended toward 192 at f = 0.5 gives 128.
        return (a + (b - a) * f).toInt().coerceIn(0, 255)
    }

    /**
     * Returns true whatever the frustum or camera position.
     */
    override fun m_5523_(entity: SpellWeightEntity, camera: Frustum, camX: Double, camY: Double, camZ: Double): Boolean = true

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")

        private const val SIZE_SCALE = 0.8f
        private const val HANDLE_HALF_RATIO = 0.6f
        private const val HANDLE_WIDTH_RATIO = 0.65f
        private const val HANDLE_THICKNESS_RATIO = 0.10f

        private const val CHAIN_HEIGHT_BASE = 0.25f
        private const val SHOULDER_SPAN_RATIO = 0.2f
        private const val BOB_AMPLITUDE = 0.055f
        private const val BOB_PERIOD_TICKS = 22f
        /**
         * Fade-in and fade-out lengths are in ticks and set the timing of the render pass.
         * FADE_OUT_TICKS also sets how long the fall lasts.
         */
        private const val FADE_IN_TICKS = 6
        private const val FADE_OUT_TICKS = 40
        private const val FALL_DISTANCE = 1.5f
        private const val FALL_TILT_RAD = 0.5f
        private const val WEIGHT_OPACITY = 0.7f

        private const val BODY_COLOUR = 0x2A2624
        private const val BOTTOM_COLOUR = 0x150F0E
        private const val CHAMFER_COLOUR = 0x3B3532
        private const val HANDLE_METAL = 0x8A7E76
        private const val HANDLE_BOLT = 0x1B1615
        private const val HANDLE_BASE_COLOUR = 0x4A423F
        private const val CHAIN_METAL = 0x393330
        private const val RUNE_DARK = 0x4A0A0A
        private const val RUNE_BRIGHT = 0xFF3020
    }
}

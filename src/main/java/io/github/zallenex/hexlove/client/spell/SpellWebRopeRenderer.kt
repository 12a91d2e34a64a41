package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import io.github.zallenex.hexlove.client.ClientHarpoonHud
import io.github.zallenex.hexlove.entity.spell.SpellWebRopeEntity

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LevelRenderer
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Renders the Spell Web as three helical strands (silk, venom, amethyst) that sag from the
 * caster's hand to the anchor, with crystals, a travelling venom pulse and a nest at the anchor.
 *
 * No texture is sampled: everything is drawn with vertex colour + alpha via
 * [SpellCubeMeshes.drawCurvedTube], [SpellCubeMeshes.drawTube] and [SpellCubeMeshes.drawCube].
 *
 * The rope starts at an approximated hand position of the caster, not at the entity centre.
 *
 * All animation clocks scale the tick count by [TIME_SCALE].
 *
 * Every rendered frame is reported to [ClientHarpoonHud].
 */
class SpellWebRopeRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellWebRopeEntity>(context) {

    /**
     * Returned to the renderer base, although the drawing here samples no texture.
     */
    override fun m_5478_(entity: SpellWebRopeEntity) = WHITE

    override fun m_7392_(
        entity: SpellWebRopeEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        // Reported before any early return, so frames that draw nothing are reported too.
        ClientHarpoonHud.onRopeRendered(entity)

        val casterId = entity.syncedCasterId
        if (casterId < 0) return
        // If the id does not resolve to a Player, nothing is drawn.
        val caster = entity.m_9236_().m_6815_(casterId) as? Player ?: return

        val ropeWorld = entity.m_20318_(partialTick)
        val anchorWorld = entity.syncedAnchor
        // Subtracting the interpolated entity position gives offsets relative to the pose origin,
        // which is where every draw call below is placed.
        val handLocal = handOf(caster, partialTick).let { hand ->
            // Hand and anchor in entity-local space, recomputed every frame.
            org.joml.Vector3f(
                (hand.f_82479_ - ropeWorld.f_82479_).toFloat(),
                (hand.f_82480_ - ropeWorld.f_82480_).toFloat(),
                (hand.f_82481_ - ropeWorld.f_82481_).toFloat(),
            )
        }
        val anchorLocal = org.joml.Vector3f(
            (anchorWorld.f_82479_ - ropeWorld.f_82479_).toFloat(),
            (anchorWorld.f_82480_ - ropeWorld.f_82480_).toFloat(),
            (anchorWorld.f_82481_ - ropeWorld.f_82481_).toFloat(),
        )

        val axisVec = org.joml.Vector3f(anchorLocal).sub(handLocal)
        val length = axisVec.length()
        // Skips ropes shorter than 0.15 blocks. A zero-length axis would make the normalize below
        // produce NaN. The return comes before the pose push, so the pose stack stays balanced.
        if (length < 0.15f) return
        val axisNorm = org.joml.Vector3f(axisVec).normalize()

        // v Sag: downward dip at mid-span that grows with sqrt(length), so long spans
        //   droop more than short ones.
        val sagAmount = sqrt(length.toDouble()).toFloat() * SAG_STRENGTH

        // v Emissive core: fades with the camera's distance to the sagged rope midpoint.
        val camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()
        val midWorld = Vec3(
            ropeWorld.f_82479_ + (handLocal.x + anchorLocal.x) * 0.5,
            ropeWorld.f_82480_ + (handLocal.y + anchorLocal.y) * 0.5 - sagAmount * 0.5,
            ropeWorld.f_82481_ + (handLocal.z + anchorLocal.z) * 0.5,
        )
        val camDist = camera.m_82554_(midWorld).toFloat()
        // Linear falloff clamped to [0.4, 1]. At 12 blocks the factor is 0.5, and at 24 blocks or
        // more it stays at 0.4.
        val emissiveFactor = (1.0f - camDist / EMISSIVE_FADE_DIST).coerceIn(EMISSIVE_MIN, 1.0f)

        // When the rope is nearly vertical (|y| ≥ 0.9), crossing it with world up would give an
        // almost-zero vector. X is used instead so that side and up always form a usable frame
        // perpendicular to the rope.
        val helper = if (kotlin.math.abs(axisNorm.y) < 0.9f) org.joml.Vector3f(0f, 1f, 0f) else org.joml.Vector3f(1f, 0f, 0f)
        val side = org.joml.Vector3f(axisNorm).cross(helper).normalize()
        val up = org.joml.Vector3f(axisNorm).cross(side).normalize()

        val timePhase = (entity.f_19797_ + partialTick) * TIME_SCALE
        // Five segments per block, kept between 12 and 48. A 4-block rope gets 20 segments, and a
        // 1-block rope still gets 12.
        val segments = Mth.m_14045_((length * 5.0f).toInt(), 12, 48)
        // v Strands spiral around the rope; the number of turns scales with span length.
        val helixTurns = length * HELIX_TURNS_PER_BLOCK
        // v Slow swirl over time.
        val helixSpin = timePhase * HELIX_SPIN_SPEED

        val level = caster.m_9236_()

        pose.m_85836_()

        // v Snap animation: once the server has recorded a snap, the rope splits into two
        //   halves that separate and fade out over 5 ticks.
        val snapStart = entity.syncedSnapStart
        // A negative syncedSnapStart means no snap has happened. The snapped path pops the pose
        // itself and returns early, so any new return added here must also pop.
        if (snapStart >= 0) {
            val snapAge = (entity.f_19797_ - snapStart + partialTick).coerceAtLeast(0f)
            // Fully split after 5 ticks. For example, snapAge 2.5 gives snapT 0.5.
            val snapT = (snapAge / 5).coerceIn(0f, 1f) // 0 = just snapped, 1 = fully split
            drawSnappedHalves(
                pose, buffers, level, ropeWorld, handLocal, anchorLocal,
                side, up, segments, helixTurns, helixSpin, snapT, emissiveFactor,
            )
            pose.m_85849_()
            super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
            return
        }

        // Pre-compute per-segment world light so the lit strands share the same values.
        val segLightsLuminous = IntArray(segments + 1) { seg ->
            val t = seg.toFloat() / segments
            val lp = centreWithSag(handLocal, anchorLocal, t, sagAmount)
            val wp = BlockPos.m_274561_(
                lp.x.toDouble() + ropeWorld.f_82479_,
                lp.y.toDouble() + ropeWorld.f_82480_,
                lp.z.toDouble() + ropeWorld.f_82481_,
            )
            worldLight(level, wp)
        }

        // v Strand 1: silk.
        drawStrand(pose, buffers, handLocal, anchorLocal, side, up, segments,
            helixTurns, phaseOffset = helixSpin + 0.0f, colour = SILK_COLOUR, alpha = SILK_ALPHA, radius = SILK_RADIUS,
            translucent = true, lights = segLightsLuminous, sagAmount = sagAmount, emissiveFactor = 1.0f)
        // v Strand 2: venom.
        drawStrand(pose, buffers, handLocal, anchorLocal, side, up, segments,
            helixTurns, phaseOffset = helixSpin + PHASE_STEP, colour = VENOM_COLOUR, alpha = VENOM_ALPHA,
            radius = VENOM_RADIUS, translucent = false, lights = null, sagAmount = sagAmount,
            emissiveFactor = emissiveFactor)
        // v Strand 3: amethyst.
        drawStrand(pose, buffers, handLocal, anchorLocal, side, up, segments,
            helixTurns, phaseOffset = helixSpin + 2 * PHASE_STEP, colour = AMETHYST_COLOUR,
            alpha = AMETHYST_ALPHA, radius = AMETHYST_RADIUS,
            translucent = true, lights = segLightsLuminous, sagAmount = sagAmount, emissiveFactor = 1.0f)

        // Crystals ride the amethyst strand, the pulse rides the venom strand.
        drawAmethystCrystals(pose, buffers, handLocal, anchorLocal, side, up,
            helixTurns, phaseOffset = helixSpin + 2 * PHASE_STEP, timePhase, sagAmount)
        drawVenomPulse(pose, buffers, handLocal, anchorLocal, side, up,
            helixTurns, phaseOffset = helixSpin + PHASE_STEP, timePhase, sagAmount)
        drawAnchorNest(pose, buffers, anchorLocal, side, up, timePhase)

        // v Placement flash: bright burst at the anchor during the first ticks after spawn.
        val age = entity.f_19797_ + partialTick
        if (age < FLASH_DURATION) drawAnchorFlash(pose, buffers, anchorLocal, side, up, age)

        pose.m_85849_()
        // Called after the pop, so the base renderer sees the pose it was given.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    /**
     * Draws Spell Web in "snapped" mode: the rope is split at the middle and the two halves
     * pull apart with [snapT] (0 = at snap, 1 = fully split) while alpha fades to zero.
     *
     * Each half is drawn straight, with its own light samples.
     */
    private fun drawSnappedHalves(
        pose: PoseStack,
        buffers: MultiBufferSource,
        level: net.minecraft.world.level.Level,
        ropeWorld: Vec3,
        handLocal: org.joml.Vector3f,
        anchorLocal: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        segments: Int,
        helixTurns: Float,
        helixSpin: Float,
        snapT: Float, // 0 = fresh split, 1 = fully faded
        emissiveFactor: Float,
    ) {
        // Each half recedes from the mid-point, by up to 0.5 of the span.
        val splitAmount = 0.5f * snapT
        val alphaMul = (1.0f - snapT)
        val radiusMul = (1.0f - 0.4f * snapT) // shrink as they die

        // Each half keeps at least 4 segments.
        val halfSegments = kotlin.math.max(4, segments / 2)

        // Half A = hand → hand-side split point, Half B = anchor-side split point → anchor.
        val splitPointHand = org.joml.Vector3f(handLocal).add(
            org.joml.Vector3f(anchorLocal).sub(handLocal).mul(0.5f - splitAmount))
        val splitPointAnchor = org.joml.Vector3f(handLocal).add(
            org.joml.Vector3f(anchorLocal).sub(handLocal).mul(0.5f + splitAmount))

        // Each half gets its own set of light samples along its straight span.
        val lightsA = IntArray(halfSegments + 1) { seg ->
            val t = seg.toFloat() / halfSegments
            val lp = org.joml.Vector3f(handLocal).lerp(splitPointHand, t)
            val wp = BlockPos.m_274561_(
                lp.x.toDouble() + ropeWorld.f_82479_,
                lp.y.toDouble() + ropeWorld.f_82480_,
                lp.z.toDouble() + ropeWorld.f_82481_,
            )
            worldLight(level, wp)
        }
        val lightsB = IntArray(halfSegments + 1) { seg ->
            val t = seg.toFloat() / halfSegments
            val lp = org.joml.Vector3f(splitPointAnchor).lerp(anchorLocal, t)
            val wp = BlockPos.m_274561_(
                lp.x.toDouble() + ropeWorld.f_82479_,
                lp.y.toDouble() + ropeWorld.f_82480_,
                lp.z.toDouble() + ropeWorld.f_82481_,
            )
            worldLight(level, wp)
        }

        // Draw the three strands (silk / venom / amethyst) once per half.
        for (strandIdx in 0..2) {
            val phase = strandIdx * PHASE_STEP
            // Shared strand defaults
            val base = when (strandIdx) {
                // Field order is colour, alpha, radius, translucent, matching the unpacking below.
                0 -> Quad(SILK_COLOUR, SILK_ALPHA, SILK_RADIUS, true)
                1 -> Quad(VENOM_COLOUR, VENOM_ALPHA, VENOM_RADIUS, false)
                else -> Quad(AMETHYST_COLOUR, AMETHYST_ALPHA, AMETHYST_RADIUS, true)
            }
            val colour = base.a; val alpha = base.b
            val radius = base.c; val translucent = base.d

            // Fade alpha by [alphaMul]; shrink radius by [radiusMul].
            val a = (alpha * alphaMul).toInt().coerceIn(0, 255)
            val r = radius * radiusMul

            // Half A — hand-side.
            drawStrand(pose, buffers, handLocal, splitPointHand, side, up, halfSegments,
                helixTurns * (0.5f - splitAmount),
                phaseOffset = helixSpin + phase, colour = colour, alpha = a, radius = r,
                translucent = translucent, lights = if (translucent) lightsA else null,
                sagAmount = 0f, // no sag on separated halves
                emissiveFactor = if (translucent) 1.0f else emissiveFactor * alphaMul)
            // Half B — anchor-side, phase continued from where the full helix would be.
            drawStrand(pose, buffers, splitPointAnchor, anchorLocal, side, up, halfSegments,
                helixTurns * (1.0f - (0.5f + splitAmount)),
                phaseOffset = (0.5f + splitAmount) * helixTurns * TAU + (helixSpin + phase),
                colour = colour, alpha = a, radius = r,
                translucent = translucent, lights = if (translucent) lightsB else null,
                sagAmount = 0f,
                emissiveFactor = if (translucent) 1.0f else emissiveFactor * alphaMul)
        }

        // Plus a shrinking, fading nest at the anchor.
        drawAnchorNestFading(pose, buffers, anchorLocal, side, up, snapT, helixSpin)
    }

    /** Per-strand colour, alpha, radius and translucency. */
    private data class Quad(val a: Int, val b: Int, val c: Float, val d: Boolean)

    /** Point at rope parameter [t] in entity-local space, lowered by a parabolic sag of [sagAmount]. */
    private fun centreWithSag(
        handLocal: org.joml.Vector3f,
        anchorLocal: org.joml.Vector3f,
        t: Float,
        sagAmount: Float,
    ): org.joml.Vector3f {
        val lerped = org.joml.Vector3f(handLocal).lerp(anchorLocal, t)
        // Parabola peaked at t = 0.5.
        if (sagAmount > 0f) {
            // 4t(1 − t) is 0 at both ends and 1 at t = 0.5, e.g. 0.75 at t = 0.25. The ends stay
            // pinned to the hand and the anchor.
            val drop = 4.0f * t * (1.0f - t)
            // Only y is lowered. Local space is just a translation of world space, so the sag
            // always points straight down.
            lerped.y -= sagAmount * drop
        }
        return lerped
    }

    /** Faded anchor nest for a snapped rope. Shrinks and dims with [snapT]. */
    private fun drawAnchorNestFading(
        pose: PoseStack,
        buffers: MultiBufferSource,
        anchor: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        snapT: Float,
        spinPhase: Float,
    ) {
        val dim = 1.0f - snapT
        val arms = 6
        for (i in 0 until arms) {
            val a = (i * (TAU / arms)) + spinPhase * 0.1f
            val c = Mth.m_14089_(a); val s = Mth.m_14031_(a)
            val tip = org.joml.Vector3f(anchor)
                .add(org.joml.Vector3f(side).mul(c * NEST_RADIUS * dim))
                .add(org.joml.Vector3f(up).mul(s * NEST_RADIUS * dim))
            SpellCubeMeshes.drawTube(pose, buffers, anchor, tip,
                sides = 3, segments = 2,
                colour = SILK_COLOUR, alpha = (NEST_ALPHA * dim).toInt().coerceIn(0, 255),
                roll = 0f,
                radiusAt = { localT -> NEST_ARM_RADIUS * dim * (1f - localT * 0.5f) })
        }
        // Core and halo fade with dim, from 240 and 110 at snapT 0 to 0 at snapT 1.
        val coreAlpha = (240f * dim).toInt().coerceIn(0, 255)
        val haloAlpha = (110f * dim).toInt().coerceIn(0, 255)
        pose.m_85836_()
        pose.m_85837_(anchor.x.toDouble(), anchor.y.toDouble(), anchor.z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252977_(spinPhase * 80f))
        SpellCubeMeshes.drawCube(pose, buffers, NEST_CORE_SIZE * dim, CRYSTAL_COLOUR, coreAlpha, translucent = false)
        SpellCubeMeshes.drawCube(pose, buffers, NEST_CORE_SIZE * dim * 2.0f, CRYSTAL_HALO, haloAlpha, translucent = true)
        pose.m_85849_()
    }

    /**
     * Placement flash at the anchor for the first [FLASH_DURATION] ticks after spawn:
     *  - A ring of cubes expands outward and fades.
     *  - A rotating burst cube at the centre shrinks and fades.
     */
    private fun drawAnchorFlash(
        pose: PoseStack,
        buffers: MultiBufferSource,
        anchor: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        age: Float,
    ) {
        val tNorm = (age / FLASH_DURATION).coerceIn(0f, 1f)
        // v Expanding ring — radius eases out as the flash ages.
        val r = FLASH_MAX_RADIUS * (1.0f - (1.0f - tNorm) * (1.0f - tNorm))
        val fade = (1.0f - tNorm)
        val alpha = (FLASH_ALPHA_PEAK * fade).toInt().coerceIn(0, 255)
        val haloAlpha = (alpha / 2).coerceIn(0, 255)

        // Ring of cubes spread evenly around the anchor in the rope's cross-section plane.
        for (i in 0 until FLASH_RING_SEGMENTS) {
            val a = i * (TAU / FLASH_RING_SEGMENTS.toFloat())
            val c = Mth.m_14089_(a); val s = Mth.m_14031_(a)
            val local = org.joml.Vector3f(anchor)
                .add(org.joml.Vector3f(side).mul(c * r))
                .add(org.joml.Vector3f(up).mul(s * r))
            pose.m_85836_()
            pose.m_85837_(local.x.toDouble(), local.y.toDouble(), local.z.toDouble())
            SpellCubeMeshes.drawCube(pose, buffers, FLASH_CUBE_SIZE, VENOM_BRIGHT, alpha, translucent = false)
            SpellCubeMeshes.drawCube(pose, buffers, FLASH_CUBE_SIZE * 2.0f, VENOM_COLOUR, haloAlpha, translucent = true)
            pose.m_85849_()
        }
        // Central rotating burst cube, shrinking as it fades.
        val coreSize = FLASH_BURST_SIZE * fade
        // Squared fade, so the burst dims faster than it shrinks. At t = 0.5, alpha is about 63
        // while the size is half.
        val coreAlpha = (255f * fade * fade).toInt().coerceIn(0, 255)
        pose.m_85836_()
        pose.m_85837_(anchor.x.toDouble(), anchor.y.toDouble(), anchor.z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252977_(tNorm * 90f))
        pose.m_252781_(Axis.f_252529_.m_252977_(tNorm * 60f))
        SpellCubeMeshes.drawCube(pose, buffers, coreSize, VENOM_BRIGHT, coreAlpha, translucent = false)
        SpellCubeMeshes.drawCube(pose, buffers, coreSize * 1.8f, CRYSTAL_COLOUR, coreAlpha / 2, translucent = true)
        pose.m_85849_()
    }

    /**
     * Samples [segments] + 1 helix points around the sagging centreline, then renders them via
     * [SpellCubeMeshes.drawCurvedTube] with the given colour / alpha / radius.
     *
     *  - [translucent]  — `false` adds a thinner inner core whose alpha follows [emissiveFactor].
     *  - [lights]       — per-point sampled world light, or `null`.
     *  - [sagAmount]    — depth of the dip at mid-span (0 = straight line).
     *  - [emissiveFactor] 1.0 near the camera, down to [EMISSIVE_MIN] far away — multiplies
     *                     the inner core's alpha.
     */
    private fun drawStrand(
        pose: PoseStack,
        buffers: MultiBufferSource,
        from: org.joml.Vector3f,
        to: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        segments: Int,
        helixTurns: Float,
        phaseOffset: Float,
        colour: Int,
        alpha: Int,
        radius: Float,
        translucent: Boolean,
        lights: IntArray?,
        sagAmount: Float,
        emissiveFactor: Float,
    ) {
        val helixRadius = HELIX_RADIUS
        val localPts = ArrayList<org.joml.Vector3f>(segments + 1)
        for (i in 0..segments) {
            val t = i.toFloat() / segments
            val centre = centreWithSag(from, to, t, sagAmount)
            // The angle grows with t · helixTurns · TAU, so a strand completes helixTurns full
            // turns between from and to.
            val theta = t * helixTurns * TAU + phaseOffset
            val c = Mth.m_14089_(theta); val s = Mth.m_14031_(theta)
            val p = org.joml.Vector3f(centre)
            p.add(org.joml.Vector3f(side).mul(c * helixRadius))
            p.add(org.joml.Vector3f(up).mul(s * helixRadius))
            localPts.add(p)
        }
        SpellCubeMeshes.drawCurvedTube(pose, buffers, localPts, 4,
            colour, alpha, phaseOffset, lights = lights,
            radiusAt = { _ -> radius })

        // v Emissive core — non-translucent strands get a thinner inner tube whose alpha
        //   fades with camera distance.
        if (!translucent) {
            // For example, an emissiveFactor of 0.4 gives a core alpha of 102.
            val coreAlpha = (255 * emissiveFactor).toInt().coerceIn(0, 255)
            SpellCubeMeshes.drawCurvedTube(pose, buffers, localPts, 4,
                colour = colour, alpha = coreAlpha, roll = phaseOffset,
                radiusAt = { _ -> radius * 0.55f })
        }
    }

    /**
     * Packed light value sampled at the given block.
     */
    private fun worldLight(level: Level, pos: BlockPos): Int = LevelRenderer.m_109541_(level, pos)

    /** Rotating, pulsing crystals spaced along the amethyst strand. */
    private fun drawAmethystCrystals(
        pose: PoseStack,
        buffers: MultiBufferSource,
        from: org.joml.Vector3f,
        to: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        helixTurns: Float,
        phaseOffset: Float,
        timePhase: Float,
        sagAmount: Float,
    ) {
        val helixRadius = HELIX_RADIUS
        for (i in 0 until CRYSTAL_COUNT) {
            // (i + 0.5) / 4 gives t = 0.125, 0.375, 0.625 and 0.875. Each crystal sits at the
            // centre of an equal bin and never at an end.
            val t = (i.toFloat() + 0.5f) / CRYSTAL_COUNT
            val centre = centreWithSag(from, to, t, sagAmount)
            val theta = t * helixTurns * TAU + phaseOffset
            val c = Mth.m_14089_(theta); val s = Mth.m_14031_(theta)
            val local = org.joml.Vector3f(centre)
                .add(org.joml.Vector3f(side).mul(c * helixRadius))
                .add(org.joml.Vector3f(up).mul(s * helixRadius))

            pose.m_85836_()
            pose.m_85837_(local.x.toDouble(), local.y.toDouble(), local.z.toDouble())
            // The i · 47° offset keeps neighbouring crystals from tumbling in lockstep.
            val spin = timePhase * 50f + i * 47f
            pose.m_252781_(Axis.f_252436_.m_252977_(spin))
            pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.6f + i * 18f))
            // The crystal size swings ±15%. The per-index phase (i · 1.3) keeps the crystals from
            // pulsing in step.
            val pulse = 1.0f + 0.15f * Mth.m_14031_(timePhase * 3.0f + i * 1.3f)
            // v Solid centre plus a larger luminous halo.
            SpellCubeMeshes.drawCube(pose, buffers, CRYSTAL_SIZE * pulse, CRYSTAL_COLOUR, 230, translucent = false)
            SpellCubeMeshes.drawCube(pose, buffers, CRYSTAL_SIZE * 1.6f * pulse, CRYSTAL_HALO, 90, translucent = true)
            pose.m_85849_()
        }
    }

    /** Small travelling pulse, like a venom bead running from the anchor to the hand. */
    private fun drawVenomPulse(
        pose: PoseStack,
        buffers: MultiBufferSource,
        from: org.joml.Vector3f,
        to: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        helixTurns: Float,
        phaseOffset: Float,
        timePhase: Float,
        sagAmount: Float,
    ) {
        // One pulse every 20 ticks; [timePhase] is divided back by TIME_SCALE to get ticks.
        val cycleRate = 0.05f
        // Dividing by TIME_SCALE returns to raw ticks, so the 20-tick pulse period does not change
        // when TIME_SCALE is retuned. At tick 30, phase 1.5 gives fract 0.5, which puts the pulse
        // at mid-span.
        val phase = (timePhase / TIME_SCALE) * cycleRate
        val fract = phase - Math.floor(phase.toDouble()).toFloat()
        // fract runs from 0 up to 1, so pulseT runs from 1 down to 0. The bead therefore moves
        // from `to` (the anchor) toward `from` (the hand).
        val pulseT = 1.0f - fract

        val centre = centreWithSag(from, to, pulseT, sagAmount)
        val theta = pulseT * helixTurns * TAU + phaseOffset
        val c = Mth.m_14089_(theta); val s = Mth.m_14031_(theta)
        val local = org.joml.Vector3f(centre)
            .add(org.joml.Vector3f(side).mul(c * HELIX_RADIUS))
            .add(org.joml.Vector3f(up).mul(s * HELIX_RADIUS))

        pose.m_85836_()
        pose.m_85837_(local.x.toDouble(), local.y.toDouble(), local.z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252977_(timePhase * 120f))
        pose.m_252781_(Axis.f_252529_.m_252977_(timePhase * 90f))
        // Bright core with a venom halo, brightest in the middle of each cycle.
        val brightness = (Mth.m_14031_(fract * 3.1415927f)).coerceIn(0f, 1f)
        val coreA = (255 * brightness).toInt().coerceIn(0, 255)
        val haloA = (200 * brightness).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawCube(pose, buffers, PULSE_SIZE, VENOM_BRIGHT, coreA, translucent = false)
        SpellCubeMeshes.drawCube(pose, buffers, PULSE_SIZE * 2.4f, VENOM_COLOUR, haloA, translucent = true)
        pose.m_85849_()
    }

    /** Star of silk arms around the anchor with a tumbling, pulsing core. */
    private fun drawAnchorNest(
        pose: PoseStack,
        buffers: MultiBufferSource,
        anchor: org.joml.Vector3f,
        side: org.joml.Vector3f,
        up: org.joml.Vector3f,
        timePhase: Float,
    ) {
        val spin = timePhase * 0.1f
        val arms = NEST_ARMS
        for (i in 0 until arms) {
            val a = (i * (TAU / arms)) + spin
            val c = Mth.m_14089_(a); val s = Mth.m_14031_(a)
            val tip = org.joml.Vector3f(anchor)
                .add(org.joml.Vector3f(side).mul(c * NEST_RADIUS))
                .add(org.joml.Vector3f(up).mul(s * NEST_RADIUS))
            SpellCubeMeshes.drawTube(pose, buffers, anchor, tip,
                sides = 3, segments = 2,
                colour = SILK_COLOUR, alpha = NEST_ALPHA,
                roll = 0f,
                radiusAt = { localT -> NEST_ARM_RADIUS * (1f - localT * 0.5f) })
        }
        pose.m_85836_()
        pose.m_85837_(anchor.x.toDouble(), anchor.y.toDouble(), anchor.z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252977_(timePhase * 80f))
        pose.m_252781_(Axis.f_252529_.m_252977_(timePhase * 55f))
        // v Solid core plus a broader luminous halo.
        val coreSize = NEST_CORE_SIZE * (1f + 0.2f * Mth.m_14031_(timePhase * 4f))
        SpellCubeMeshes.drawCube(pose, buffers, coreSize, CRYSTAL_COLOUR, 240, translucent = false)
        SpellCubeMeshes.drawCube(pose, buffers, coreSize * 2.0f, CRYSTAL_HALO, 110, translucent = true)
        pose.m_85849_()
    }

    /**
     * Returns true whatever the frustum and camera position. The rope spans from the caster's hand
     * to the anchor, which can lie far from the entity's own position.
     */
    override fun m_5523_(
        entity: SpellWebRopeEntity,
        camera: Frustum,
        camX: Double, camY: Double, camZ: Double,
    ): Boolean = true

    /**
     * Approximates the caster's hand: three quarters of the eye height above the feet,
     * pushed 0.35 blocks forward along the horizontal look direction.
     */
    private fun handOf(caster: Player, partialTick: Float): Vec3 {
        val centre = caster.m_20318_(partialTick)
        // Blends the previous and current rotation by partialTick so the hand moves smoothly
        // between ticks.
        val yaw = Mth.m_14179_(partialTick, caster.f_19859_, caster.m_146908_())
        val pitch = Mth.m_14179_(partialTick, caster.f_19860_, caster.m_146909_())
        val yRad = Math.toRadians(yaw.toDouble())
        val pRad = Math.toRadians(pitch.toDouble())
        // Look vector from yaw and pitch in degrees. Only its horizontal part is used below.
        val look = Vec3(-sin(yRad) * cos(pRad), -sin(pRad), cos(yRad) * cos(pRad))
        val flat = Vec3(look.f_82479_, 0.0, look.f_82481_)
        // When looking straight up or down, the horizontal look is nearly zero. Falls back to +Z
        // so normalize never sees a zero vector.
        val forward = if (flat.m_82556_() > 1e-6) flat.m_82541_() else Vec3(0.0, 0.0, 1.0)
        return centre.m_82520_(0.0, caster.m_20192_() * 0.75, 0.0).m_82549_(forward.m_82490_(0.35))
    }

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")

        // ── Palette ─────────────────────────────────────────────────────────
        /** Pale silver silk. */
        private const val SILK_COLOUR = 0xD2DCDD
        private const val SILK_ALPHA = 155

        /** Venom teal-green. */
        private const val VENOM_COLOUR = 0x12A49B
        private const val VENOM_ALPHA = 220
        private const val VENOM_BRIGHT = 0x40FFE0 // brighter accent for the pulse and flash centres

        /** Amethyst filament. */
        private const val AMETHYST_COLOUR = 0x8E4A9F
        private const val AMETHYST_ALPHA = 165

        /** Bright violet for crystals and the anchor nest. */
        private const val CRYSTAL_COLOUR = 0xC060FF
        private const val CRYSTAL_HALO = 0xC060FF

        // ── Geometry ────────────────────────────────────────────────────────
        /** Helix amplitude around the sagging centreline. */
        private const val HELIX_RADIUS = 0.06f

        // v Tube radii.
        private const val SILK_RADIUS = 0.020f
        private const val VENOM_RADIUS = 0.016f
        private const val AMETHYST_RADIUS = 0.017f

        /** Helix turns per block of rope length. */
        private const val HELIX_TURNS_PER_BLOCK = 0.9f

        /** Spin speed — drives how fast the helix appears to rotate. */
        private const val HELIX_SPIN_SPEED = 4.0f

        /** Angular offset between strands, about 120°. */
        private const val PHASE_STEP = 2.0944f

        // v Crystals on the amethyst strand. Small + bright.
        private const val CRYSTAL_COUNT = 4
        private const val CRYSTAL_SIZE = 0.045f

        // v Venom pulse: period in ticks and core size.
        private const val PULSE_PERIOD_TICKS = 20f
        private const val PULSE_SIZE = 0.055f

        // v Nest at the anchor.
        private const val NEST_ARMS = 6
        private const val NEST_RADIUS = 0.35f
        private const val NEST_ARM_RADIUS = 0.018f
        private const val NEST_ALPHA = 170
        private const val NEST_CORE_SIZE = 0.060f

        // v Sag at mid-span. Scaled by sqrt(length).
        private const val SAG_STRENGTH = 0.15f

        // v FX knobs.
        /** Emissive-core alpha multiplier falls to `EMISSIVE_MIN` at this camera distance. */
        private const val EMISSIVE_FADE_DIST = 24.0f
        private const val EMISSIVE_MIN = 0.4f

        /** Duration of the anchor flash after spawn, in ticks. */
        private const val FLASH_DURATION = 8f
        private const val FLASH_MAX_RADIUS = 1.0f
        private const val FLASH_ALPHA_PEAK = 200
        private const val FLASH_RING_SEGMENTS = 12
        private const val FLASH_CUBE_SIZE = 0.080f
        private const val FLASH_BURST_SIZE = 0.35f

        /** Scale from ticks to animation time for every animation clock (spin / pulse / crystal tumble). */
        private const val TIME_SCALE = 0.15f

        /**
         * Float value of 2π.
         */
        private const val TAU = 6.2831855f
    }
}

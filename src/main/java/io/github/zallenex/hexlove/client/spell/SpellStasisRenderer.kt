/*
 * Draws a hovering spell figure for a stasis entity out of cubes and curved tubes, choosing one of
 * five animated designs from the entity's form. The render method works out a time value, an
 * urgency from remaining versus total life, and a per-entity seed. It then shifts the whole figure
 * by a small tremor before handing off to the routine for that form. Each routine takes the same
 * pose stack, buffers, time and colours and animates only from time and seed, so nothing is kept
 * between frames. Each pose push is matched by a pop, so every routine gets the pose back as it
 * found it.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.spell.SpellForm
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/**
 * Renders a stored spell as a slowly looping cube figure, one per spell form.
 * The whole figure trembles more as the stored spell nears expiry.
 *
 *   BOLT  -> ice-crystal star (rotating cubes + six spikes)
 *   BEAM  -> plasma orb (layered cubes + lightning arcs + orbiting sparks)
 *   AURA  -> rune (two crossed cubes around a pulsing core)
 *   RAIN  -> storm cloud (puffs, flashes, falling rain)
 *   TOUCH -> palm seal (hand with fingers + expanding ring)
 */
class SpellStasisRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellStasisEntity>(context) {

    /**
     * Every stasis entity reports the same texture, held in the companion object; the figures get
     * their look from the colours passed to the cube helpers.
     */
    override fun m_5478_(entity: SpellStasisEntity) = WHITE

    /**
     * Works out the shared animation inputs once per frame and passes them to the routine for the
     * entity's form. The pose is pushed before the lift and tremor and popped before the base
     * render call.
     */
    override fun m_7392_(
        entity: SpellStasisEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        // Time base for all animation: the entity's counter plus the fraction of the current tick,
        // so motion keeps moving between ticks instead of stepping.
        val now = entity.f_19797_ + partialTick
        val core = entity.coreColour
        val shell = entity.shellColour

        // Clamped to at least one so the division below never divides by zero; remaining is
        // clamped at zero so urgency cannot pass 1.
        val life = entity.lifeTicks.coerceAtLeast(1)
        val left = entity.remaining.coerceAtLeast(0)
        // 0 -> just stored, 1 -> about to expire.
        val urgency = 1f - left.toFloat() / life
        // A small waver that grows with urgency.
        val tremor = 0.008f + urgency * urgency * 0.045f
        // The seed offsets the phases so that several stored spells do not waver in step. Worked
        // example for the amplitude above: life 200 with 50 ticks left gives urgency 0.75 and
        // tremor 0.008 + 0.5625 × 0.045 ≈ 0.033.
        val seed = entity.m_19879_()
        // Each axis uses its own rate and its own seed weight, so the offset does not move along a
        // single line.
        val jx = Mth.m_14031_(now * 1.7f + seed * 0.31f) * tremor
        val jy = Mth.m_14031_(now * 2.3f + seed * 0.19f) * tremor
        val jz = Mth.m_14089_(now * 1.4f + seed * 0.43f) * tremor

        pose.m_85836_()
        // Lifts the figure 0.25 above the entity origin; the vertical tremor rides on that lift,
        // while x and z move only by the tremor.
        pose.m_85837_(jx.toDouble(), 0.25 + jy, jz.toDouble())

        // Each routine draws around the current origin. Any other form draws nothing, but the
        // push, pop and base call still run.
        when (entity.form) {
            SpellForm.BOLT -> drawIceStar(pose, buffers, now, core, shell)
            SpellForm.BEAM -> drawPlasmaOrb(pose, buffers, now, core, shell, entity.m_19879_())
            SpellForm.AURA -> drawRune(pose, buffers, now, core, shell)
            SpellForm.RAIN -> drawStormCloud(pose, buffers, now, core, shell, entity.m_19879_())
            // A hand held palm out, as a warding sign.
            SpellForm.TOUCH -> drawPalmSeal(pose, buffers, now, core, shell, entity.m_19879_())
            else -> Unit
        }

        // Popping before the base call keeps the lift and tremor out of it.
        pose.m_85849_()
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    // ── BOLT: ice crystal ───────────────────────────────────────────────────

    private fun drawIceStar(pose: PoseStack, buffers: MultiBufferSource, now: Float, core: Int, shell: Int) {
        // The small core cube turns about two axes, and the larger flagged shell below turns
        // against it at other rates, so the two seldom line up.
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.06f))
        pose.m_252781_(Axis.f_252529_.m_252961_(now * 0.05f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.13f, core, 235, false)
        pose.m_85849_()
        pose.m_85836_()
        pose.m_252781_(Axis.f_252403_.m_252961_(-now * 0.09f))
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.04f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.19f, shell, 130, true)
        pose.m_85849_()
        // Spike distance varies around 0.28 on a 0.04 scale; all six spikes share it, so the star
        // swells and shrinks as a whole.
        val spike = 0.28f + Mth.m_14031_(now * 0.14f) * 0.04f
        // One spike per signed unit axis. These are drawn outside the rotating pushes, so they
        // stay on the fixed axes while the cubes turn.
        drawSpike(pose, buffers, 1f, 0f, 0f, spike, shell)
        drawSpike(pose, buffers, -1f, 0f, 0f, spike, shell)
        drawSpike(pose, buffers, 0f, 1f, 0f, spike, shell)
        drawSpike(pose, buffers, 0f, -1f, 0f, spike, shell)
        drawSpike(pose, buffers, 0f, 0f, 1f, spike, shell)
        drawSpike(pose, buffers, 0f, 0f, -1f, spike, shell)
    }

    /**
     * Places a small cube at direction (dx, dy, dz) scaled by len; with the unit axis directions
     * used here, its distance from the centre equals len.
     */
    private fun drawSpike(
        pose: PoseStack, buffers: MultiBufferSource,
        dx: Float, dy: Float, dz: Float, len: Float, colour: Int
    ) {
        pose.m_85836_()
        pose.m_85837_((dx * len).toDouble(), (dy * len).toDouble(), (dz * len).toDouble())
        SpellCubeMeshes.drawCube(pose, buffers, 0.04f, colour, 210, false)
        pose.m_85849_()
    }

    // ── BEAM: plasma orb ─────────────────────────────────────────

    private fun drawPlasmaOrb(
        pose: PoseStack, buffers: MultiBufferSource,
        now: Float, core: Int, shell: Int, seed: Int
    ) {
        // Base radius for the orb. The halo, membrane, arc endpoints, shards and spark orbit are
        // all sized from it, while the core, highlight and shard cubes keep fixed sizes.
        val R = 0.22f
        // Outer halo, slowly turning and breathing.
        val field = R * (1.08f + Mth.m_14031_(now * 0.11f) * 0.06f)
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.03f))
        SpellCubeMeshes.drawCube(pose, buffers, field, shell, 55, true)
        pose.m_85849_()
        // Inner membrane, counter-rotating.
        val membrane = R * 0.9f
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(-now * 0.08f))
        pose.m_252781_(Axis.f_252529_.m_252961_(now * 0.06f))
        SpellCubeMeshes.drawCube(pose, buffers, membrane, shell, 105, true)
        pose.m_85849_()
        // Rotating core
        pose.m_85836_()
        pose.m_252781_(Axis.f_252403_.m_252961_(now * 0.1f))
        pose.m_252781_(Axis.f_252436_.m_252961_(-now * 0.05f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.09f, core, 240, false)
        pose.m_85849_()
        
        // Core glow highlight point
        val singularity = 0.028f + Mth.m_14031_(now * 0.3f) * 0.01f
        // Drawn at the orb centre with no push of its own, so it takes only the outer lift and
        // tremor and does not spin.
        SpellCubeMeshes.drawCube(pose, buffers, singularity, 0xFFFFFF, 255, false)
        // Lightning arcs: each is visible for part of its cycle and fades out.
        for (arc in 0 until 6) {
            // Each arc repeats every lifetime × 2.5 = 10 units of scaled time and is drawn only
            // for the first 4 of them. Arc phases are spread by 0.83, so the arcs appear at
            // staggered times.
            val lifetime = 4f
            val age = (now * 0.1f + seed * 0.037f + arc * 0.83f) % (lifetime * 2.5f)
            if (age >= lifetime) continue
            // Fades linearly from 1 to 0 across the visible window: at age 2, life is 0.5 and
            // alpha 127. The floor of 30 keeps a dying arc faintly visible until it is skipped.
            val life = 1f - age / lifetime
            val alpha = (life * 255).toInt().coerceIn(30, 255)
            val (pA, pB) = arcEndpoints(seed, arc, R, now)
            // Offsetting time per arc keeps the wander of separate arcs out of step.
            drawLightningArc(pose, buffers, pA, pB, alpha, now + arc * 3f)
        }
        // Six shards fixed on the orb surface, turning with it.
        pose.m_85836_()
        // One shared rotation turns all six shards together, so they keep their places relative to
        // one another.
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.04f))
        pose.m_252781_(Axis.f_252529_.m_252961_(now * 0.03f))
        for (i in 0 until 6) {
            // Radius 0.98 R places the shards between the membrane at 0.9 R and the halo at around
            // 1.08 R.
            val (fx, fy, fz) = frozenSurfacePoint(i, R * 0.98f)
            pose.m_85836_()
            pose.m_85837_(fx.toDouble(), fy.toDouble(), fz.toDouble())
            SpellCubeMeshes.drawCube(pose, buffers, 0.03f, 0xE0F4FF, 230, false)
            pose.m_85849_()
        }
        pose.m_85849_()

        // Three small orbiting sparks
        for (i in 0 until 3) {
            // Phases 2.09 apart, about a third of a turn, spread the three sparks evenly around
            // the orbit. They circle at 1.25 R in x and z, and the vertical swing is scaled to 0.6
            // of that, with a tilt per spark.
            val t = now * 0.18f + i * 2.09f
            val o = R * 1.25f
            val tilt = i * 0.7f
            val ox = Mth.m_14089_(t) * o
            val oy = Mth.m_14031_(t * 0.7f + tilt) * o * 0.6f
            val oz = Mth.m_14031_(t) * o
            pose.m_85836_()
            pose.m_85837_(ox.toDouble(), oy.toDouble(), oz.toDouble())
            SpellCubeMeshes.drawCube(pose, buffers, 0.025f, 0xFFFFFF, 235, false)
            pose.m_85849_()
        }
    }

    /** Seeded endpoints on the orb surface: (seed, arc) fixes the span, and both ends
     *  jitter slightly over time. */
    private fun arcEndpoints(seed: Int, arc: Int, radius: Float, now: Float): Pair<Vector3f, Vector3f> {
        // Seed and arc index fix a base value, and both ends come from it through surface, with
        // the end shifted by 0.5. The span therefore stays put from frame to frame apart from the
        // jitter.
        val base = seed * 0.191f + arc * 1.31f
        val jitter = 0.01f
        val start = surface(base, radius, 0f)
        val end = surface(base, radius, 0.5f)
        // The start jitters only in x and y and the end only in y and z, each on a 0.01 scale,
        // which is small against R = 0.22.
        start.add(Mth.m_14031_(now * 0.5f + arc * 1.7f) * jitter, Mth.m_14089_(now * 0.6f) * jitter, 0f)
        end.add(0f, Mth.m_14031_(now * 0.7f + arc * 2.3f) * jitter, Mth.m_14089_(now * 0.4f) * jitter)
        return start to end
    }

    /** One discharge between two endpoints: jittered intermediate points, drawn as a
     *  bright thin tube inside a wider, dimmer one along the same path. */
    private fun drawLightningArc(
        pose: PoseStack,
        buffers: MultiBufferSource,
        a: Vector3f,
        b: Vector3f,
        alpha: Int,
        now: Float
    ) {
        // Builds a frame around the arc: side and up are perpendicular to its direction, so the
        // wander pushes points off the straight line instead of along it.
        val axis = Vector3f(b).sub(a)
        // len is only used by the test on the next line.
        val len = axis.length().coerceAtLeast(1e-4f)
        // A cross product with a reference nearly parallel to the axis comes out near zero. The y
        // axis is used unless the arc points mostly vertically, in which case x is used.
        val ref = if (abs(axis.y) < 0.9f * len) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val side = Vector3f(axis).cross(ref).normalize()
        val up = Vector3f(axis).cross(side).normalize()
        // Four segments give five points: the two exact endpoints plus three wandering inner
        // points at fractions 1/4, 1/2 and 3/4.
        val segs = 4
        val wander = 0.03f // jitter of the intermediate points
        val path = ArrayList<Vector3f>(segs + 1)
        path.add(Vector3f(a))
        for (j in 1 until segs) {
            val f = j.toFloat() / segs
            val off = Mth.m_14031_(now * 0.9f + j * 1.7f) * wander
            val lift = Mth.m_14089_(now * 0.7f + j * 2.1f) * wander
            path.add(Vector3f(a).lerp(b, f).add(Vector3f(side).mul(off)).add(Vector3f(up).mul(lift)))
        }
        path.add(Vector3f(b))

        // Bright core and dimmer glow share the same path; only width and opacity differ.
        SpellCubeMeshes.drawCurvedTube(
            pose,
            buffers,
            path,
            5,
            0xFFFFFF,
            alpha,
            0f,
            false
        ) { 0.010f }

        // Second pass along the same path with half the alpha, a wider constant from the lambda,
        // and the last flag set.
        SpellCubeMeshes.drawCurvedTube(
            pose,
            buffers,
            path,
            6,
            0xB0E4FF,
            alpha / 2,
            0f,
            true
        ) { 0.022f }
    }

    /** Evenly spread point on a sphere of [radius] (golden-angle spiral over six points). */
    private fun frozenSurfacePoint(i: Int, radius: Float): Triple<Float, Float, Float> {
        // Using i + 0.5 over six spreads the cosines evenly between 5/6 and -5/6, so no point
        // lands on a pole; for i = 0, cos(phi) = 1 - 1/6. Longitude steps by the golden angle in
        // radians.
        val phi = acos(1f - 2f * (i + 0.5f) / 6)
        val theta = i * 2.399963f
        val sx = sin(phi) * cos(theta)
        val sy = cos(phi)
        val sz = sin(phi) * sin(theta)
        return Triple(sx * radius, sy * radius, sz * radius)
    }

    /** Point on a sphere of [radius], placed by [base] shifted by [offset]. */
    private fun surface(base: Float, radius: Float, offset: Float): Vector3f {
        // Longitude steps by the golden angle and latitude by 1.732 per unit of b. Nearby base
        // values therefore land apart, and the 0.5 offset moves an arc's end well away from its
        // start.
        val b = base + offset
        val theta = b * 2.399963f  // golden-angle longitude
        val phi = b * 1.732f
        return Vector3f(
            Mth.m_14031_(phi) * Mth.m_14089_(theta),
            Mth.m_14089_(phi),
            Mth.m_14031_(phi) * Mth.m_14031_(theta)
        ).mul(radius)
    }

    // ── AURA: rune ──────────────────────────────────────────────────────────

    private fun drawRune(pose: PoseStack, buffers: MultiBufferSource, now: Float, core: Int, shell: Int) {
        // Two equal cubes, one turned 90 degrees about a horizontal axis, spin in opposite
        // directions at different rates to form the crossed rune.
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.09f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.2f, shell, 110, true)
        pose.m_85849_()
        pose.m_85836_()
        pose.m_252781_(Axis.f_252529_.m_252961_(Math.toRadians(90.0).toFloat()))
        pose.m_252781_(Axis.f_252436_.m_252961_(-now * 0.11f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.2f, shell, 110, true)
        pose.m_85849_()
        // The core pulses around 0.06 and is drawn unrotated at the centre.
        val pulse = 0.06f + Mth.m_14031_(now * 0.2f) * 0.02f
        SpellCubeMeshes.drawCube(pose, buffers, pulse, core, 245, false)
    }

    // ── RAIN: Stormcloud ───────────────────────────────────────────────────

    private fun drawStormCloud(
        pose: PoseStack, buffers: MultiBufferSource,
        now: Float, core: Int, shell: Int, seed: Int
    ) {
        val hazeColour = 0x6E7488

        // Lightning flash: brief internal illumination
        val flashTime = 55f
        // The flash repeats every 55 time units and lasts for the first 5; seed × 3 shifts each
        // cloud's timing. At phase 2 the intensity is 0.6, so the haze is blended 36 percent
        // toward white.
        val flashPhase = (now + seed * 3f) % flashTime
        val inFlash = flashPhase < 5f
        val flashIntensity = if (inFlash) 1f - (flashPhase / 5f) else 0f

        // Haze shell around the cloud, lit by the flash.
        val fadedShell = if (inFlash) blend(hazeColour, 0xFFFFFF, flashIntensity * 0.6f) else hazeColour
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.02f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.34f, fadedShell, 80, true)
        pose.m_85849_()

        // Dark body beneath the puffs.
        pose.m_85836_()
        // The dark body sits 0.08 below the centre and is not rotated.
        pose.m_85837_(0.0, -0.08, 0.0)
        SpellCubeMeshes.drawCube(pose, buffers, 0.24f, 0x2E3040, 200, false)
        pose.m_85849_()

        // Cumulus cluster — wider than tall, flat-bottomed.
        data class Puff(val x: Float, val y: Float, val z: Float, val size: Float)
        val puffs = listOf(
            Puff(0f,    0.02f,   0f,     0.155f),
            Puff(0.16f, 0.04f, 0.06f,  0.135f),
            Puff(-0.16f, 0.04f, 0.06f, 0.140f),
            Puff(0.10f, 0.05f, -0.15f, 0.130f),
            Puff(-0.10f, 0.05f, -0.15f, 0.132f),
            Puff(0.04f, 0.11f, -0.03f, 0.145f),
            Puff(0f,    0.13f,  0.11f, 0.135f),
            Puff(0.20f, 0.07f, -0.05f, 0.110f),
            Puff(-0.20f, 0.08f, -0.04f, 0.115f),
            Puff(0.06f, 0.15f, -0.09f, 0.120f),
            Puff(-0.06f, 0.15f, 0.05f, 0.120f),
            Puff(0f,    0.17f, 0f,     0.105f)
        )
        val baseColour = 0x4E5468
        val topColour = 0x6C7386
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.02f))
        // One rotation covers all the puffs; the index shifts each puff's breathing phase so they
        // do not bob in unison.
        puffs.forEachIndexed { idx, p ->
            val breath = Mth.m_14031_(now * 0.05f + idx * 1.13f) * 0.010f
            // Higher puffs are lighter.
            val t = (p.y / 0.17f).coerceIn(0f, 1f)
            // The top puff, at y 0.17, takes topColour fully; the lowest, at y 0.02, is only about
            // 12 percent of the way from baseColour.
            val base = blend(baseColour, topColour, t)
            val puffColour = if (inFlash) blend(base, 0xFFFFFF, flashIntensity * 0.6f) else base
            pose.m_85836_()
            pose.m_85837_(p.x.toDouble(), (p.y + breath).toDouble(), p.z.toDouble())
            SpellCubeMeshes.drawCube(pose, buffers, p.size, puffColour, 235, false)
            pose.m_85849_()
        }
        pose.m_85849_()

        // Core inside the cloud — grows and whitens with the flash.
        val coreSize = 0.055f + Mth.m_14031_(now * 0.2f) * 0.010f + (flashIntensity * 0.05f)
        val coreAlpha = (200 + flashIntensity * 55).toInt().coerceAtMost(255)
        val coreColour = if (inFlash) blend(core, 0xFFFFFF, flashIntensity) else core
        pose.m_85836_()
        pose.m_85837_(0.0, 0.06, 0.0)
        SpellCubeMeshes.drawCube(pose, buffers, coreSize, coreColour, coreAlpha, false)
        pose.m_85849_()

        // The bolt shows only in the first 4 of the 5 flash units, while the intensity is above
        // 0.2.
        if (inFlash && flashIntensity > 0.2f) {
            // Jagged bolt below the cloud; its two ends stay on the vertical axis.
            val startY = -0.10f
            val endY = -0.55f
            val maxJitter = 0.08f
            // Five points spaced evenly from y -0.10 to -0.55. The multiplier zeroes x and z for j
            // = 0 and 4, so only the three middle points swing sideways, on a 0.08 scale.
            val jaggy = (0 until 5).map { j ->
                val t = j.toFloat() / 4f
                val yOff = Mth.m_14179_(t, startY, endY)
                val xOff =
                    Mth.m_14031_(now * 3.0f + j * 2.7f) * maxJitter * (if (j == 0 || j == 4) 0f else 1f)
                val zOff =
                    Mth.m_14089_(now * 2.7f + j * 1.9f) * maxJitter * (if (j == 0 || j == 4) 0f else 1f)
                Vector3f(xOff, yOff, zOff)
            }
            // Bolt alpha follows the intensity but never drops below 60; the glow pass uses half
            // of it.
            val boltAlpha = (flashIntensity * 255).toInt().coerceIn(60, 255)
            SpellCubeMeshes.drawCurvedTube(
                pose,
                buffers,
                jaggy,
                5,
                0xFFFFFF,
                boltAlpha,
                0f,
                false
            ) { 0.014f }

            SpellCubeMeshes.drawCurvedTube(
                pose,
                buffers,
                jaggy,
                6,
                0xB0DFFF,
                boltAlpha / 2,
                0f,
                true
            ) { 0.030f }
        }

        // Inner precipitation near the floor of the cloud.
        val innerRainColour = 0xB0DFFF
        for (r in 0 until 4) {
            // Four streaks a quarter turn apart on a circle of radius 0.22, turning slowly.
            val ang = r * (Math.PI.toFloat() / 2f) + now * 0.02f
            val dist = 0.22f
            val rx = Mth.m_14089_(ang) * dist
            val rz = Mth.m_14031_(ang) * dist
            val localCycle = 6f
            // Each streak repeats every 6 units and shows for the first third, fading from 220.
            // Age 1 gives alpha 110, and age 2 reaches the floor of 40.
            val age = (now * 0.15f + r * 1.4f) % localCycle
            if (age > localCycle / 3f) continue
            val alpha = ((1f - age / (localCycle / 3f)) * 220).toInt().coerceIn(40, 255)

            // Each streak curves inward as it falls.
            val rain = ArrayList<Vector3f>(3)
            // The factors 1, 0.6 and 0.3 pull the points toward the axis as y drops, which bends
            // each streak inward.
            rain.add(Vector3f(rx, -0.05f, rz))
            rain.add(Vector3f(rx * 0.6f, -0.20f, rz * 0.6f))
            rain.add(Vector3f(rx * 0.3f, -0.35f, rz * 0.3f))
            SpellCubeMeshes.drawCurvedTube(
                pose,
                buffers,
                rain,
                5,
                0xE0F4FF,
                alpha,
                0f,
                false
            ) { 0.007f }
        }

        // Ground rain below
        for (r in 0 until 8) {
            // Eight drops at 45 degree steps. Odd indices sit at radius 0.25 and even ones at
            // 0.15, and heights cycle through -0.30, -0.40, -0.50 and -0.60 with r % 4.
            val ang = r * (Math.PI.toFloat() / 4f)
            val dist = 0.15f + (r % 2) * 0.10f
            val yOffset = -0.30f - (r % 4) * 0.10f
            val bob = Mth.m_14031_(now * 0.08f + r * 1.1f) * 0.02f
            pose.m_85836_()
            pose.m_85837_(
                (Mth.m_14089_(ang) * dist).toDouble(),
                (yOffset + bob).toDouble(),
                (Mth.m_14031_(ang) * dist).toDouble()
            )
            SpellCubeMeshes.drawCube(pose, buffers, 0.028f, innerRainColour, 220, false)
            // This second translate happens inside the same push, so the darker tail sits 0.02
            // below its drop and is undone by the same pop.
            pose.m_85837_(0.0, -0.02, 0.0)
            SpellCubeMeshes.drawCube(pose, buffers, 0.014f, 0x30506A, 210, false)
            pose.m_85849_()
        }
    }

    /**
     * Linearly interpolates each 8-bit RGB channel with t clamped to 0..1; bits above the low 24
     * are dropped from the inputs and the result. Example: blend(0x000000, 0xFFFFFF, 0.5) gives
     * 127 per channel, because toInt truncates 127.5, so the result is 0x7F7F7F.
     */
    private fun blend(a: Int, b: Int, t: Float): Int {
        val u = t.coerceIn(0f, 1f)
        val ar = (a shr 16) and 0xFF; val ag = (a shr 8) and 0xFF; val ab = a and 0xFF
        val br = (b shr 16) and 0xFF; val bg = (b shr 8) and 0xFF; val bb = b and 0xFF
        val r = (ar + (br - ar) * u).toInt().coerceIn(0, 255)
        val g = (ag + (bg - ag) * u).toInt().coerceIn(0, 255)
        val bl = (ab + (bb - ab) * u).toInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or bl
    }

    // ── TOUCH: palm seal ───────────────────────────────────────────────────

    private fun drawPalmSeal(
        pose: PoseStack, buffers: MultiBufferSource,
        now: Float, core: Int, shell: Int, seed: Int
    ) {
        // The palm, slowly turning.
        pose.m_85836_()
        // The palm cube turns slowly. The fingers, thumb and heart are drawn outside this push and
        // do not turn with it.
        pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.015f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.15f, shell, 90, true)
        pose.m_85849_()

        /** One finger: its direction [angle] in the palm plane, its [length] and base [radius]. */
        data class Finger(val angle: Float, val length: Float, val radius: Float)

        // --- The four fingers, fanned around the palm ---
        val fingers = listOf(
            Finger(0.45f,  0.28f, 0.032f),
            Finger(0.20f,  0.32f, 0.033f),
            Finger(-0.05f, 0.30f, 0.032f),
            Finger(-0.28f, 0.24f, 0.028f)
        )
        // Fingers start 0.11 from the palm centre and fan across angles from 0.45 down to -0.28
        // radians in the horizontal plane.
        for (f in fingers) drawFinger(pose, buffers, f.angle, f.length, f.radius, 0.11f, shell)

        // --- The thumb, set slightly lower and pointing away from the fingers ---
        pose.m_85836_()
        pose.m_85837_(0.0, -0.02, 0.0)
        // The thumb uses angle -1.7, away from the fan, starts nearer at 0.09 and is shorter. Its
        // own push keeps the 0.02 drop from reaching the heart.
        drawFinger(pose, buffers, -1.7f, 0.16f, 0.03f, 0.09f, shell)
        pose.m_85849_()

        // --- Pulsing heart in the palm ---
        val heart = 0.038f + Mth.m_14031_(now * 0.18f) * 0.010f
        SpellCubeMeshes.drawCube(pose, buffers, heart, core, 240, false)

        // --- Three tumbling sparks orbiting the palm, each a pair of crossed cubes ---
        for (i in 0 until 3) {
            // Each spark's rate rises by 40 percent per index, with phases 2.1 apart plus a seed
            // shift, on radii 0.22, 0.27 and 0.32.
            val t = now * 0.06f * (1f + i * 0.4f) + i * 2.1f + seed * 0.11f
            val rad = 0.22f + i * 0.05f
            val x = Mth.m_14089_(t) * rad
            val z = Mth.m_14031_(t) * rad
            pose.m_85836_()
            pose.m_85837_(x.toDouble(), Mth.m_14031_(t * 0.7f) * 0.04, z.toDouble())
            pose.m_252781_(Axis.f_252436_.m_252961_(now * 0.1f + i * 1.3f))
            pose.m_252781_(Axis.f_252529_.m_252961_(now * 0.06f))
            SpellCubeMeshes.drawCube(pose, buffers, 0.02f, 0xF4FBFF, 235, false)
            // The second cube is drawn after a further 90 degree turn within the same push, so the
            // pair stays crossed while it tumbles.
            pose.m_252781_(Axis.f_252403_.m_252961_(Math.toRadians(90.0).toFloat()))
            SpellCubeMeshes.drawCube(pose, buffers, 0.02f, 0xB0D8FF, 220, false)
            pose.m_85849_()
        }

        // --- A ring that expands and fades once per cycle ---
        val cycle = 50f
        // The ring shows for the first 22 of every 50 units: at age 11, grow is 0.5, the radius
        // 0.33 and the alpha 100. Twelve cubes at 30 degree steps form it in the horizontal plane.
        val age = (now + seed * 2f) % cycle
        if (age < 22f) {
            val grow = age / 22f
            val ringRad = 0.16f + grow * 0.34f
            val ringAlpha = ((1f - grow) * 200).toInt().coerceIn(0, 255)
            for (r in 0 until 12) {
                val ang = r * (Math.PI.toFloat() / 6f)
                pose.m_85836_()
                pose.m_85837_(
                    (Mth.m_14089_(ang) * ringRad).toDouble(),
                    0.0,
                    (Mth.m_14031_(ang) * ringRad).toDouble()
                )
                SpellCubeMeshes.drawCube(pose, buffers, 0.014f, 0xD0EBFF, ringAlpha, true)
                pose.m_85849_()
            }
        }
    }

    /** One finger: three small cubes stepping out along [angle] in the palm plane over
     *  [length], starting at [startOffset] from the palm centre, shrinking toward the tip. */
    private fun drawFinger(
        pose: PoseStack, buffers: MultiBufferSource,
        angle: Float, length: Float, radius: Float, startOffset: Float, colour: Int
    ) {
        // The three segments sit at 1/6, 1/2 and 5/6 of length, each narrowed by 35 percent of its
        // fraction. A radius of 0.032 gives about 0.030, 0.026 and 0.023.
        val ca = Mth.m_14089_(angle)
        val sa = Mth.m_14031_(angle)
        val segs = 3
        for (j in 0 until segs) {
            val f = (j + 0.5f) / segs
            val r = radius * (1f - f * 0.35f)
            val dist = startOffset + length * f
            pose.m_85836_()
            pose.m_85837_((ca * dist).toDouble(), 0.0, (sa * dist).toDouble())
            SpellCubeMeshes.drawCube(pose, buffers, r, colour, 200, false)
            pose.m_85849_()
        }
    }

    companion object {
        /**
         * Built once and shared by every renderer instance.
         */
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
    }
}

package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellBeamEntity
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.phys.Vec3
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Renders the beam as layered tubes along a bezier curve (or a zig-zag when the entity has one):
 *  - a faint glow, a pulsing shell and a pulsing core, plus a spinning muzzle at the origin,
 *  - up to 3 bounce legs chained from the end of the body,
 *  - a splash of sparks, a core cube and a glowing puff at the final tip.
 * The geometry is emitted by [SpellCubeMeshes].
 */
class SpellBeamRenderer(context: EntityRendererProvider.Context) : EntityRenderer<SpellBeamEntity>(context) {

    override fun m_5478_(entity: SpellBeamEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellBeamEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        // Below about 0.001 the tubes would collapse to nothing, so the whole beam is skipped,
        // including the muzzle and splash.
        val radius = Mth.m_14179_(partialTick, entity.clientPrevRadius, entity.clientRadius)
        if (radius <= 0.001f) return

        // The interpolated entity position is the beam origin; end and bend are taken relative to it.
        val originWorld = entity.m_20318_(partialTick)
        // End and bend are lerped with the same partialTick as the origin, so the beam holds its
        // shape between ticks.
        val endWorld = lerp(entity.clientPrevEnd, entity.clientEnd, partialTick.toDouble())
        val bendWorld = lerp(entity.clientPrevBend, entity.clientBend, partialTick.toDouble())
        val end = endWorld.m_82546_(originWorld)
        val bend = bendWorld.m_82546_(originWorld)

        // Under 0.05 the chord is too short to fan the zig-zag or orient the splash.
        if (end.m_82553_() < 0.05) return // too short to draw

        val time = entity.f_19797_ + partialTick
        // Each unit of visualSeed shifts the spin phase by 6.28, so beams fired together don't
        // spin in step.
        val roll = time * 0.22f + entity.visualSeed * 6.28f // spin phase
        val seed = entity.visualSeed * 100f
        // The synced value is in hundredths, so 50 gives a sideways swing of 0.5.
        val zigzagAmplitude = entity.getSyncedZigzag() / 100f

        // Body spine in beam‑local space: a triangle-wave zig-zag along the chord, or a cubic bezier.
        val points = if (zigzagAmplitude > 0.001f) {
            // The sideways axis is horizontal, so the zig-zag swings side to side. A vertical
            // chord uses the fallback axis.
            val side = perpendicular(end)
            List(ZIGZAG_STEPS + 1) { i ->
                val t = i.toFloat() / ZIGZAG_STEPS
                val bx = end.f_82479_ * t
                val by = end.f_82480_ * t
                val bz = end.f_82481_ * t
                val phasedT = t * ZIGZAG_WAVES
                // This is a triangle wave in [-1, 1] with ZIGZAG_WAVES periods. At t = 0, phasedT
                // = 0 gives 1. At t = 0.1, phasedT = 0.5 gives -1.
                val wave = Mth.m_14154_((phasedT - Mth.m_14143_(phasedT)) * 2f - 1f) * 2f - 1f
                // Fade the zig-zag out near both ends of the beam.
                val window = Mth.m_14036_(t * 6f, 0f, 1f) * Mth.m_14036_((1f - t) * 6f, 0f, 1f)
                // The window is 0 at t = 0 and t = 1, so the spine starts at the origin and ends
                // exactly at end. It ramps up over the first and last sixth, giving 0.6 at t =
                // 0.1.
                val a = wave * zigzagAmplitude * window
                Vector3f(
                    (bx + side.f_82479_ * a).toFloat(),
                    (by + side.f_82480_ * a).toFloat(),
                    (bz + side.f_82481_ * a).toFloat(),
                )
            }
        } else {
            // The first control point lies on the chord at 28% of its length, and the bend is the
            // second control point. The start point is the origin (zero), so its u³ term drops
            // out.
            val c1x = end.f_82479_ * BEND_START
            val c1y = end.f_82480_ * BEND_START
            val c1z = end.f_82481_ * BEND_START
            List(CURVE_STEPS + 1) { i ->
                val t = i.toDouble() / CURVE_STEPS
                val u = 1.0 - t
                val u2 = u * u
                val t2 = t * t
                val t3 = t2 * t
                val a = 3.0 * u2 * t
                val b = 3.0 * u * t2
                // At t = 0.5 the weights are a = 0.375, b = 0.375 and t3 = 0.125.
                val x = a * c1x + b * bend.f_82479_ + t3 * end.f_82479_
                val y = a * c1y + b * bend.f_82480_ + t3 * end.f_82480_
                val z = a * c1z + b * bend.f_82481_ + t3 * end.f_82481_
                Vector3f(x.toFloat(), y.toFloat(), z.toFloat())
            }
        }

        // Body layers: faint wide glow, pulsing shell, pulsing core. Each layer gets its
        // own spin, in opposite directions per layer.
        SpellCubeMeshes.drawCurvedTube(pose, buffers, points, 8, entity.shellColour, 25,
            roll = -roll * 0.25f) { radius * 1.35f }
        // The pulse factor stays within about 0.68 to 1.32 for the shell and 0.82 to 1.18 for the
        // core, so the radius never goes negative.
        SpellCubeMeshes.drawCurvedTube(pose, buffers, points, 10, entity.shellColour, 255,
            roll = roll * 0.6f, translucent = false) { t ->
            radius * pulse(t, time, seed + 17f, PULSE_SPEED, PULSE_STRENGTH_SHELL)
        }
        SpellCubeMeshes.drawCurvedTube(pose, buffers, points, 8, entity.coreColour, 255,
            roll = -roll * 1.1f, translucent = false) { t ->
            radius * 0.55f * pulse(t, time, seed, PULSE_SPEED, PULSE_STRENGTH_CORE)
        }

        // The muzzle's rotations sit inside its own push/pop, so they don't leak into the legs or
        // splash.
        drawMuzzle(pose, buffers, radius, entity.coreColour, entity.shellColour, time)

        // Legs chain off the previous point, so each leg starts at the previous bounce.
        val bounceCount = entity.getSyncedBounceCount().coerceAtMost(3)
        // Bounce points relative to the origin.
        val localBounces = ArrayList<Vector3f>(bounceCount)
        // At most 3 legs are built, whatever the synced count says.
        for (i in 0 until bounceCount) {
            val worldPoint = entity.syncedBouncePoint(i)
            val local = worldPoint.m_82546_(originWorld)
            localBounces.add(Vector3f(local.f_82479_.toFloat(), local.f_82480_.toFloat(), local.f_82481_.toFloat()))
        }
        var prev = points.last()
        for ((i, next) in localBounces.withIndex()) {
            SpellCubeMeshes.drawTube(pose, buffers, prev, next, 8, 1, entity.shellColour,
                25, roll = -roll * 0.25f) { radius * 1.35f }
            // Each leg adds 41 to the seed, so neighbouring legs pulse out of step.
            SpellCubeMeshes.drawTube(pose, buffers, prev, next, 10, 4, entity.shellColour,
                255, roll = roll * 0.6f, translucent = false) { t ->
                radius * pulse(t, time, seed + 17f + i * 41f, PULSE_SPEED, PULSE_STRENGTH_SHELL)
            }
            prev = next
        }

        // Final splash at the end of the last leg, facing along its last segment.
        val finalTip = if (localBounces.isNotEmpty()) localBounces.last() else points.last()
        // The splash faces along the last segment drawn: the final leg if there are bounces,
        // otherwise the last spine step.
        val prevOfFinal = when {
            localBounces.isNotEmpty() ->
                if (localBounces.size == 1) points.last() else localBounces[localBounces.size - 2]
            points.size >= 2 -> points[points.size - 2]
            else -> Vector3f(0f, 0f, 0f)
        }
        val dir = Vector3f(finalTip).sub(prevOfFinal)
        // If the tip coincides with the previous point, a fixed axis is used so normalize never
        // sees a zero vector.
        if (dir.lengthSquared() > 1e-6f) dir.normalize() else dir.set(0f, 0f, 1f)

        drawSplash(pose, buffers, finalTip, dir, radius, entity.shellColour, entity.coreColour, packedLight, time, seed)

        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    // ── muzzle ───────────────────────────────────────────────────────────────────

    private fun drawMuzzle(
        pose: PoseStack, buffers: MultiBufferSource,
        radius: Float, core: Int, shell: Int, time: Float,
    ) {
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 5f))
        pose.m_252781_(Axis.f_252529_.m_252977_(time * 3.5f))
        SpellCubeMeshes.drawCube(pose, buffers, radius * 1.1f, shell, 90, translucent = true)
        SpellCubeMeshes.drawCube(pose, buffers, radius * 0.55f, core, 240, translucent = false)
        pose.m_85849_()
    }

    // ── impact splash ────────────────────────────────────────────────────────────

    private fun drawSplash(
        pose: PoseStack, buffers: MultiBufferSource,
        at: Vector3f, dir: Vector3f, radius: Float,
        shell: Int, core: Int, packedLight: Int, time: Float, seed: Float,
    ) {
        val camera = Minecraft.m_91087_().f_91063_.m_109153_()
        val facing = camera.m_253121_()
        // Block light is raised to at least SPLASH_MIN_BLOCK_LIGHT so the puff glows.
        val light = LightTexture.m_109885_(
            max(LightTexture.m_109883_(packedLight), SPLASH_MIN_BLOCK_LIGHT),
            LightTexture.m_109894_(packedLight),
        )

        // Orthonormal basis perpendicular to dir, used for the spark directions.
        val helper = if (abs(dir.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        // The helper axis is switched when dir is nearly vertical (|y| ≥ 0.9), so this cross
        // product never degenerates.
        val u = Vector3f(dir).cross(helper).normalize()
        val v = Vector3f(dir).cross(u).normalize()

        pose.m_85836_()
        pose.m_85837_(at.x.toDouble(), at.y.toDouble(), at.z.toDouble())

        // Breathing pulse for the whole splash.
        val breathe = 1f + 0.15f * Mth.m_14031_(time * 0.35f + seed)

        // Sparks: thin tapering tubes fanned out in the plane perpendicular to dir.
        val sparkLen = radius * 2.6f * breathe
        val sparkRad = radius * 0.20f
        for (i in 0 until SPLASH_SPARKS) {
            // With SPLASH_SPARKS = 8, a step of π/4 spreads the sparks evenly around a full
            // circle.
            val ang = i * (Math.PI.toFloat() / 4f) + seed * 0.5f
            val phase = i * 1.9f + seed
            // The spark length swings between 0.40 and 1.10 of sparkLen.
            val len = sparkLen * (0.75f + 0.35f * Mth.m_14031_(time * 0.25f + phase))
            val dx = (u.x * cos(ang) + v.x * sin(ang)) * len
            val dy = (u.y * cos(ang) + v.y * sin(ang)) * len
            val dz = (u.z * cos(ang) + v.z * sin(ang)) * len
            // The spark radius tapers from 0.95 × sparkRad at the base to 0.15 × sparkRad at the
            // tip, so it never reaches zero.
            SpellCubeMeshes.drawTube(
                pose, buffers,
                Vector3f(0f, 0f, 0f), Vector3f(dx, dy, dz),
                sides = 6, segments = 1,
                colour = shell, alpha = 255, roll = 0f, translucent = false,
            ) { t -> sparkRad * (1f - t) * 0.9f + sparkRad * 0.15f }
        }

        // Solid core cube at the splash centre.
        SpellCubeMeshes.drawCube(pose, buffers, radius * 0.55f * breathe, core, 255, translucent = false)

        // Glowing puff sprite facing the camera.
        SpellCubeMeshes.drawBillboard(
            pose, buffers, PUFF, facing,
            halfSize = radius * 1.6f * breathe,
            colour = shell, alpha = 110,
            roll = seed * 0.31f + time * 0.03f,
            light = light,
        )

        pose.m_85849_()
    }

    // ── helpers ──────────────────────────────────────────────────────────────────

    /**
     * Pulse factor centred on 1.0: a base wave running along the beam's length plus two
     * higher harmonics, scaled by [strength].
     */
    internal fun pulse(t: Float, time: Float, seed: Float, speed: Float, strength: Float): Float {
        val phase = t * PULSE_FREQ - time * speed + seed
        val reinforcement = Mth.m_14031_(phase) + 0.5f * Mth.m_14031_(phase * 1.7f + 1.3f)
        val flicker = 0.3f * Mth.m_14031_(phase * 2.9f)
        // The sum of the sines is at most 1.8, times 0.55 gives about 0.99, so the result stays
        // within 1 ± strength.
        return 1f + strength * (reinforcement + flicker) * 0.55f
    }

    private fun perpendicular(chord: Vec3): Vec3 {
        val a = chord.m_82537_(Vec3(0.0, 1.0, 0.0))
        // A vertical chord gives a near-zero cross product, so a fixed horizontal axis is used
        // instead.
        return if (a.m_82556_() < 1e-6) Vec3(1.0, 0.0, 0.0) else a.m_82541_()
    }

    private fun lerp(a: Vec3, b: Vec3, t: Double): Vec3 = Vec3(
        Mth.m_14139_(t, a.f_82479_, b.f_82479_),
        Mth.m_14139_(t, a.f_82480_, b.f_82480_),
        Mth.m_14139_(t, a.f_82481_, b.f_82481_),
    )

    // Always rendered; skips entity frustum culling.
    override fun m_5523_(
        entity: SpellBeamEntity,
        camera: Frustum,
        camX: Double,
        camY: Double,
        camZ: Double,
    ): Boolean = true

    companion object {
        private const val CURVE_STEPS = 24
        private const val BEND_START = 0.28f

        private const val ZIGZAG_STEPS = 48
        private const val ZIGZAG_WAVES = 5f

        // Pulsing: frequency and drift speed of the waves running along the beam.
        private const val PULSE_SPEED = 0.85f
        private const val PULSE_FREQ = 11f
        private const val PULSE_STRENGTH_SHELL = 0.32f
        private const val PULSE_STRENGTH_CORE = 0.18f

        private const val SPLASH_SPARKS = 8
        private const val SPLASH_MIN_BLOCK_LIGHT = 12

        private val PUFF = ResourceLocation("hexlove", "textures/entity/wool_puff.png")
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
    }
}

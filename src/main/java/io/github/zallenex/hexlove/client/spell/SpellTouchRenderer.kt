package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellTouchEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Translucent, tentacle-flavoured visual for an in-flight Spell Touch.
 *
 * Lifecycle (over a 20 tick window):
 *  1. Muzzle burst (0 .. 4t): a quick star of expanding cubes at the shooter's hand.
 *  2. Soul threads: a few curved tubes that hold their bend for 4 ticks, straighten
 *     by tick 10 and then break into fading sparks. Alternating core/shell colours,
 *     slight wobble.
 *  3. Amethyst wound (from 6t, on a hit): a broken-crystal cross-burst blooms at the target.
 */
class SpellTouchRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellTouchEntity>(context) {

    override fun m_5478_(entity: SpellTouchEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellTouchEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        val age = entity.f_19797_ + partialTick
        // Nothing is drawn at or past age 20, and the wound and spark timings assume this window.
        if (age >= 20f) return

        // Recover world-space anchors from the synced/lerped endpoints.
        val ropeWorld = entity.m_20318_(partialTick)
        val casterId = entity.syncedCasterId
        // A negative id means there is no caster. A non-player result also falls back to the
        // entity position.
        val caster = if (casterId >= 0) entity.m_9236_().m_6815_(casterId) as? Player else null
        val originWorld = if (caster != null) handOf(caster, partialTick) else ropeWorld

        val endWorld = entity.syncedEnd
        // Everything below is drawn relative to the hand, not the entity position.
        val end = Vector3f(
            (endWorld.f_82479_ - originWorld.f_82479_).toFloat(),
            (endWorld.f_82480_ - originWorld.f_82480_).toFloat(),
            (endWorld.f_82481_ - originWorld.f_82481_).toFloat(),
        )
        val length = end.length()
        // Below 0.05 blocks the direction is too short to normalise reliably, and a zero vector
        // would normalise to NaN, so nothing is drawn.
        if (length < 0.05f) return
        val direction = Vector3f(end).normalize()

        // Whole-effect fade (last few ticks).
        val ttl = 20f
        val remaining = (ttl - age).coerceAtLeast(0f)
        // The last 4 ticks fade linearly. Example: 2 ticks left gives 0.5, then 0.5 * 0.55 =
        // 0.275.
        val fade = if (remaining < 4f) (remaining / 4f).coerceIn(0f, 1f) else 1f
        val globalFade = fade * TRANSLUCENCY

        val core = entity.coreColour
        val shell = entity.shellColour
        val seed = entity.visualSeed

        pose.m_85836_()
        // The pose origin is the entity position; shift to the shooter's hand.
        pose.m_85837_(
            originWorld.f_82479_ - ropeWorld.f_82479_,
            originWorld.f_82480_ - ropeWorld.f_82480_,
            originWorld.f_82481_ - ropeWorld.f_82481_,
        )

        if (age < BEND_HOLD) drawMuzzleBurst(pose, buffers, age, core, shell, globalFade)
        drawSoulThreads(pose, buffers, end, length, direction, age, core, shell, seed, globalFade)
        if (entity.syncedHit && age >= WOUND_START) {
            // end is relative to the hand, so the wound is translated inside the hand-shifted
            // pose.
            pose.m_85836_()
            pose.m_85837_(end.x.toDouble(), end.y.toDouble(), end.z.toDouble())
            drawAmethystWound(pose, buffers, age - WOUND_START, direction, core, shell, seed, globalFade)
            pose.m_85849_()
        }

        // This pop closes the push made before the hand offset. It must come before the super call
        // so that call sees the entity's own pose.
        pose.m_85849_()
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    // ---- Muzzle burst -----------------------------------------------------

    private fun drawMuzzleBurst(
        pose: PoseStack, buffers: MultiBufferSource, age: Float,
        core: Int, shell: Int, globalFade: Float,
    ) {
        val t = (age / BEND_HOLD).coerceIn(0f, 1f)
        // Quick swell then fall back as the threads peel away from the shooter.
        val life = if (t < 0.35f) ease(t / 0.35f) else (1f - t) / 0.65f
        val a = life * globalFade
        if (a <= 0.01f) return

        pose.m_85836_()
        // Spin angle so the burst twists over time.
        val twist = age * 32f
        // Three small cubes, rotated in 120-degree steps.
        val quad = (200f * a).toInt().coerceIn(0, 255)
        val size = (0.11f * a)
        for (i in 0 until 3) {
            pose.m_85836_()
            pose.m_252781_(Axis.f_252436_.m_252977_(twist + i * 120f))
            pose.m_252781_(Axis.f_252529_.m_252977_(twist * 0.55f + i * 40f))
            SpellCubeMeshes.drawCube(pose, buffers, size, shell, quad, true)
            pose.m_85849_()
        }
        // Bright inner spark.
        val spark = (240f * a).toInt().coerceIn(0, 255)
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252977_(twist * 1.8f))
        pose.m_252781_(Axis.f_252529_.m_252977_(twist * 1.2f))
        SpellCubeMeshes.drawCube(pose, buffers, 0.07f * a, core, spark, false)
        pose.m_85849_()
        pose.m_85849_()
    }

    // ---- Soul threads (tentacles / slinky coils) --------------------------

    private fun drawSoulThreads(
        pose: PoseStack, buffers: MultiBufferSource,
        end: Vector3f, length: Float, direction: Vector3f,
        age: Float, core: Int, shell: Int, seed: Float,
        globalFade: Float,
    ) {
        // Build a stable side basis perpendicular to the flight direction.
        val axis = Vector3f(direction).normalize()
        // If the helper were nearly parallel to the flight axis, the cross product would collapse
        // toward zero. Near-vertical shots therefore use the X axis instead.
        val helper = if (abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val u = Vector3f(axis).cross(helper).normalize()
        // axis and u are perpendicular unit vectors, so this cross product is already unit length.
        val v = Vector3f(axis).cross(u).normalize()

        // Bend factor: 1 -> tightly coiled, 0 -> straight. The bend holds for the first
        // BEND_HOLD ticks, straightens until STRAIGHTEN_END, and is gone after that.
        val bendFactor = when {
            age < BEND_HOLD -> 1f
            // Example: age 7 gives 1 - 3/6 = 0.5.
            age < STRAIGHTEN_END -> 1f - ((age - BEND_HOLD) / (STRAIGHTEN_END - BEND_HOLD))
            else -> 0f
        }
        // The bulge grows with range up to a cap. A length of 2 gives 0.56, and a length of 5 or
        // more gives 0.7.
        val radialOffset = min(length * 0.28f, 0.7f)
        val wobble = age * 0.35f

        for (i in 0 until THREAD_COUNT) {
            // The threads sit 360/THREAD_COUNT degrees apart, which is 90 degrees for 4, around
            // the flight axis. The whole set spins with age and is offset by the seed.
            val ang = (i / THREAD_COUNT.toFloat()) * TAU + wobble + seed * TAU
            val radial = Vector3f(u).mul(Mth.m_14089_(ang)).add(Vector3f(v).mul(Mth.m_14031_(ang)))
            // Different amounts per thread -> the strands desync while coiled.
            val scale = 0.8f + 0.4f * ((seed * 7f + i) % 1f)
            val bendAmount = radialOffset * bendFactor * scale

            if (age < STRAIGHTEN_END) {
                drawThreadCurve(pose, buffers, end, radial, bendAmount, i, core, shell, age, globalFade)
            } else {
                // Threads have broken: scatter a few fading fragments instead.
                val decay = (age - STRAIGHTEN_END) / (20f - STRAIGHTEN_END)
                drawThreadSparks(pose, buffers, end, radial, bendAmount, i, core, shell, decay, globalFade)
            }
        }
    }

    /** A single curved soul-thread as a tube along a quadratic bezier from the origin to [end]. */
    private fun drawThreadCurve(
        pose: PoseStack, buffers: MultiBufferSource,
        end: Vector3f, offsetDir: Vector3f, bendAmount: Float, index: Int,
        core: Int, shell: Int, age: Float, globalFade: Float,
    ) {
        // The curve starts at the pose origin, so its first bezier term is zero. The point is
        // 2(1-t)t*control + t²*end, and with bendAmount 0 the control sits on the midpoint and the
        // tube is straight.
        val control = Vector3f(end).mul(0.5f).add(Vector3f(offsetDir).mul(bendAmount)) // coil bulge
        val segments = 12
        // Sample the bezier into tube points.
        val pts = ArrayList<Vector3f>(segments + 1)
        for (k in 0..segments) {
            val t = k.toFloat() / segments
            val omt = 1f - t
            pts.add(
                Vector3f(
                    2f * omt * t * control.x + t * t * end.x,
                    2f * omt * t * control.y + t * t * end.y,
                    2f * omt * t * control.z + t * t * end.z,
                ),
            )
        }
        val coreCol = if (index % 2 == 0) core else shell
        // The heat boost rises to 1.25 at STRAIGHTEN_END. Since globalFade is at most 0.55, alpha
        // peaks near 220 * 0.55 * 1.25 ≈ 151.
        val heat = if (age in BEND_HOLD..STRAIGHTEN_END) 1f + 0.25f * ((age - BEND_HOLD) / (STRAIGHTEN_END - BEND_HOLD)) else 1f
        val alpha = (220f * globalFade * heat).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawCurvedTube(pose, buffers, pts, 5, coreCol, alpha, age * 0.4f,
            radiusAt = { STRAND_RADIUS })
    }

    /** Fading fragments of a broken thread (spark-flow style). */
    private fun drawThreadSparks(
        pose: PoseStack, buffers: MultiBufferSource,
        end: Vector3f, offsetDir: Vector3f, bendAmount: Float, index: Int,
        core: Int, shell: Int, decay: Float, globalFade: Float,
    ) {
        val control = Vector3f(end).mul(0.5f).add(Vector3f(offsetDir).mul(bendAmount))
        val count = SPARKS_PER_THREAD
        val alpha = (240f * (1f - decay) * globalFade).toInt().coerceIn(0, 255)
        // At decay 1 alpha reaches 0, and the thread draws nothing.
        if (alpha <= 0) return
        // Sparks sink and sway as they fade.
        val fall = -0.9f * decay * decay
        for (k in 0 until count) {
            // Endpoints are excluded, so sparks sit at t = 1/9 .. 8/9 for 8 sparks and never on
            // the hand or the target.
            val t = (k + 1f) / (count + 1f)
            val omt = 1f - t
            val x = 2f * omt * t * control.x + t * t * end.x
            val y = 2f * omt * t * control.y + t * t * end.y
            val z = 2f * omt * t * control.z + t * t * end.z
            val sway = 0.06f * decay * Mth.m_14031_(k * 2.3f + decay * 6f + index * 1.1f)
            val px = x + sway
            val py = y + fall
            val pz = z + sway * 0.5f
            pose.m_85836_()
            pose.m_85837_(px.toDouble(), py.toDouble(), pz.toDouble())
            pose.m_252781_(Axis.f_252436_.m_252977_(decay * 240f + k * 20f))
            pose.m_252781_(Axis.f_252529_.m_252977_(decay * 180f + k * 14f))
            val cube = SPARK_SIZE * (1f - 0.5f * decay)
            SpellCubeMeshes.drawCube(pose, buffers, cube, if (k % 2 == 0) core else shell, alpha, false)
            SpellCubeMeshes.drawCube(pose, buffers, cube * 1.6f, shell, alpha / 3, true)
            pose.m_85849_()
        }
    }

    // ---- Amethyst wound at the impact -------------------------------------

    private fun drawAmethystWound(
        pose: PoseStack, buffers: MultiBufferSource, woundAge: Float,
        direction: Vector3f, core: Int, shell: Int, seed: Float,
        globalFade: Float,
    ) {
        val ttl = 14f
        // The wound starts at age 6 and the whole effect ends at age 20, so woundAge reaches at
        // most 14 and t reaches 1 exactly when the effect ends.
        val t = (woundAge / ttl).coerceIn(0f, 1f)
        // Snap in fast, hold a weep, then fade.
        val life = when {
            // Both branches meet the middle value: ease(1) = 1, and (1 - 0.75) / 0.25 = 1.
            t < 0.22f -> ease(t / 0.22f)
            t > 0.75f -> ((1f - t) / 0.25f).coerceIn(0f, 1f)
            else -> 1f
        }
        val a = life * globalFade
        if (a <= 0.01f) return

        // A broken crystal fracture: two crossed zigzags of tube segments.
        val axis = Vector3f(direction).normalize()
        val helper = if (abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val u = Vector3f(axis).cross(helper).normalize()
        val v = Vector3f(axis).cross(u).normalize()
        // Seeded per-fracture rotation.
        val rot = seed * TAU
        val alongAxis = Vector3f(u).mul(Mth.m_14089_(rot)).add(Vector3f(v).mul(Mth.m_14031_(rot)))
        // This is alongAxis turned 90 degrees in the u/v plane. Both arms stay perpendicular to
        // the flight direction.
        val acrossAxis = Vector3f(u).mul(-Mth.m_14031_(rot)).add(Vector3f(v).mul(Mth.m_14089_(rot)))

        // Pulse: the fracture breathes.
        val wobble = 0.85f + 0.15f * Mth.m_14031_(woundAge * 0.55f)
        val armLen = WOUND_LENGTH * life * wobble
        val cross = armLen * 0.55f
        val coreAlpha = (240f * a).toInt().coerceIn(0, 255)
        val halo = (140f * a).toInt().coerceIn(0, 255)

        // Main jagged sliver: zigzag along its own axis.
        val mainPts = buildZigzag(alongAxis, acrossAxis, armLen, 0.09f * life, 7)
        SpellCubeMeshes.drawCurvedTube(pose, buffers, mainPts, 4, shell, halo, 0f,
            radiusAt = { WOUND_HALO_RADIUS * life * wobble })
        SpellCubeMeshes.drawCurvedTube(pose, buffers, mainPts, 4, core, coreAlpha, 0f,
            radiusAt = { WOUND_CORE_RADIUS * life * wobble })

        // Shorter perpendicular secondary sliver, at three quarters of the main radii.
        val xPts = buildZigzag(acrossAxis, alongAxis, cross, 0.05f * life, 5)
        SpellCubeMeshes.drawCurvedTube(pose, buffers, xPts, 4, shell, halo, 0f,
            radiusAt = { WOUND_HALO_RADIUS * 0.75f * life })
        SpellCubeMeshes.drawCurvedTube(pose, buffers, xPts, 4, core, coreAlpha, 0f,
            radiusAt = { WOUND_CORE_RADIUS * 0.75f * life })

        // Core bloom + outer halo.
        SpellCubeMeshes.drawCube(pose, buffers, 0.05f * life * wobble, core, coreAlpha, false)
        SpellCubeMeshes.drawCube(pose, buffers, 0.09f * life * wobble, shell, halo, true)
    }

    /** Polyline points along a broken jagged crystal sliver (zigzag strip). */
    private fun buildZigzag(along: Vector3f, perp: Vector3f, length: Float, breakAmt: Float, points: Int): List<Vector3f> {
        val pts = ArrayList<Vector3f>(points)
        for (i in 0 until points) {
            // This spreads the points evenly from -length/2 to +length/2, centred on the impact.
            // With 7 points and length 0.75 the step is 0.125. It needs at least 2 points, or it
            // divides by zero.
            val f = (i - (points - 1) * 0.5f) / (points - 1) * length
            val off = when {
                // The tips get no offset, so both ends of the sliver lie on its axis.
                i == 0 || i == points - 1 -> 0f
                i % 2 == 0 -> breakAmt
                else -> -breakAmt
            }
            val p = Vector3f(along).mul(f).add(Vector3f(perp).mul(off))
            pts.add(p)
        }
        return pts
    }

    // ---- Helpers ----------------------------------------------------------

    private fun ease(t: Float): Float = 1f - (1f - t) * (1f - t) * (1f - t)

    /** Approximate the shooter's hand position for the rope anchor. */
    private fun handOf(caster: Player, partialTick: Float): Vec3 {
        val eye = caster.m_20318_(partialTick)
        val yawDeg = Mth.m_14179_(partialTick, caster.f_19859_, caster.m_146908_())
        val pitchDeg = Mth.m_14179_(partialTick, caster.f_19860_, caster.m_146909_())
        val yaw = Math.toRadians(yawDeg.toDouble())
        val pitch = Math.toRadians(pitchDeg.toDouble())
        val look = Vec3(
            -sin(yaw) * cos(pitch),
            -sin(pitch),
            cos(yaw) * cos(pitch),
        )
        val flat = Vec3(look.f_82479_, 0.0, look.f_82481_)
        // Looking straight up or down leaves no horizontal heading, so it falls back to +Z.
        val forward = if (flat.m_82556_() > 1.0e-6) flat.m_82541_() else Vec3(0.0, 0.0, 1.0)
        // Lowered and pushed forward, like a held spell.
        return eye.m_82520_(0.0, caster.m_20192_() * 0.75, 0.0).m_82549_(forward.m_82490_(0.35))
    }

    /**
     * This always returns true, so the frustum never rejects the effect.
     */
    override fun m_5523_(entity: SpellTouchEntity, frustum: Frustum, camX: Double, camY: Double, camZ: Double): Boolean = true

    companion object {
        private val WHITE: ResourceLocation = ResourceLocation("minecraft", "textures/misc/white.png")

        // Effect phases (ticks).
        private const val MUZZLE_BURST_TICKS = 4f
        private const val BEND_HOLD = 4f
        private const val STRAIGHTEN_END = 10f
        /**
         * The wound appears 2 ticks after the bend hold ends, at age 6.
         */
        private const val WOUND_START = BEND_HOLD + 2f
        private const val FADE_TICKS = 4f

        // Geometry tuning.
        private const val THREAD_COUNT = 4
        private const val STRAND_RADIUS = 0.028f
        private const val SPARKS_PER_THREAD = 8
        private const val SPARK_SIZE = 0.035f
        private const val WOUND_LENGTH = 0.75f
        private const val WOUND_CORE_RADIUS = 0.028f
        private const val WOUND_HALO_RADIUS = 0.055f
        private const val TRANSLUCENCY = 0.55f

        private const val TAU = (Math.PI * 2.0).toFloat()
    }
}

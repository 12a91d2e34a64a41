/*
 * Draws each spell bolt on the client as a trail plus a shape-specific cluster of cube and tube
 * meshes, all sized from one width value. Each frame the entry override derives width, tick time,
 * a seeded spin angle and a travel heading from the entity. It then draws the trail ribbons and
 * dispatches on the bolt's shape to a draw helper that builds its meshes through SpellCubeMeshes.
 * Helpers that rotate or translate wrap those changes in their own PoseStack bracket so later
 * parts start from the bolt's centre. The override that takes the frustum and camera coordinates
 * returns true for every bolt.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.SpellShape
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Vector3f
import kotlin.math.PI

/**
 * Thrown-spell renderer. Each bolt is drawn from cube and tube meshes chosen by its [SpellShape],
 * behind a camera-facing trail in its shell and core colours.
 */
class SpellBoltRenderer(context: EntityRendererProvider.Context) : EntityRenderer<SpellBoltEntity>(context) {
    /**
     * Every bolt reports the same plain white texture from the companion object, whatever its
     * shape or colours.
     */
    override fun m_5478_(entity: SpellBoltEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellBoltEntity, yaw: Float, partialTick: Float,
        pose: PoseStack, buffers: MultiBufferSource, packedLight: Int,
    ) {
        // All mesh sizes below scale with w, so the 0.05 floor keeps a tiny or negative render
        // width from shrinking the bolt to nothing; a renderWidth of 0.01 draws as 0.05.
        val w = entity.renderWidth.coerceAtLeast(0.05f)
        // Tick count plus the fractional partial tick gives smooth motion between ticks, e.g. 40
        // ticks at partialTick 0.5 gives 40.5.
        val time = entity.f_19797_ + partialTick
        // Spin is in degrees, 8 per tick, offset by the entity's visual seed so bolts fired
        // together do not turn in step; at time 40.5 a seed of 0.25 gives 324 + 90 = 414.
        val spin = time * 8.0f + entity.visualSeed * 360.0f
        // Heading is worked out once per frame and is read only by the ELONGATED and SEGMENTED
        // branches.
        val heading = headingOf(entity)

        // The trail samples sit in world space; place it relative to the render origin.
        drawTail(entity, partialTick, pose, buffers, w)

        pose.m_85836_()
        when (entity.shape) {
            SpellShape.ORB -> drawOrb(pose, buffers, w, entity.coreColour, entity.shellColour, spin)
            SpellShape.HEAVY -> drawHeavy(pose, buffers, w, entity.coreColour, entity.shellColour, spin)
            SpellShape.ELONGATED -> drawElongated(pose, buffers, w, entity.coreColour, entity.shellColour, heading, spin)
            // SEGMENTED, WISP and EMBER animate from raw time rather than spin, so the visual seed
            // does not shift their phase.
            SpellShape.SEGMENTED -> drawSegmented(pose, buffers, w, entity.coreColour, entity.shellColour, heading, time)
            SpellShape.SPIKED -> drawSpiked(pose, buffers, w, entity.coreColour, entity.shellColour, spin)
            SpellShape.WISP -> drawWisp(pose, buffers, w, entity.coreColour, entity.shellColour, time)
            SpellShape.EMBER -> drawEmber(pose, buffers, w, entity.coreColour, entity.shellColour, time)
            SpellShape.ZALLENEX -> drawOrb(pose, buffers, w, entity.coreColour, entity.shellColour, spin)
        }
        pose.m_85849_()

        // The base-class pass runs after the bolt's own meshes are drawn.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    /**
     * Travel direction: the first trail sample minus the one after it, or the velocity when the
     * trail is too short. Falls back to +Z when neither gives a usable direction.
     */
    private fun headingOf(entity: SpellBoltEntity): Vector3f {
        val points = entity.trailPoints
        val delta = when {
            // With two or more samples, the first two give the heading; otherwise the entity's
            // velocity stands in.
            points.size >= 2 -> points.first().m_82546_(points[1])
            else -> entity.m_20184_()
        }
        // A squared length under 1.0e-8 means a step shorter than 1.0e-4 blocks, too small to
        // normalise reliably, so +Z is used instead.
        if (delta.m_82556_() < 1.0e-8) return Vector3f(0f, 0f, 1f)
        val n = delta.m_82541_()
        // The normalised double-precision vector is narrowed to floats for the mesh code.
        return Vector3f(n.f_82479_.toFloat(), n.f_82480_.toFloat(), n.f_82481_.toFloat())
    }

    private fun drawTail(entity: SpellBoltEntity, partialTick: Float, pose: PoseStack, buffers: MultiBufferSource, w: Float) {
        val points = entity.trailPoints
        // Fewer than three samples draws no trail at all, so a bolt that has just spawned shows
        // only its body.
        if (points.size < 3) return
        // The bolt's position is interpolated at partialTick, the same point the body meshes are
        // centred on.
        val eye = entity.m_20318_(partialTick)
        // Ribbons are built in entity-local space, so shift every sample by the bolt's position.
        val local = points.map {
            Vector3f((it.f_82479_ - eye.f_82479_).toFloat(), (it.f_82480_ - eye.f_82480_).toFloat(), (it.f_82481_ - eye.f_82481_).toFloat())
        }
        // Ribbons are oriented by the camera's look vector so the quads stay visible from every angle.
        val toward = f_114476_.f_114358_.m_253058_()
        // The wide shell ribbon goes first and the narrow core ribbon second, on top of it; with w
        // = 0.5 the widths are 0.45 and 0.175. Each call receives its own copy of the look vector.
        SpellCubeMeshes.drawRibbon(pose, buffers, local, Vector3f(toward), w * 0.9f, entity.shellColour, headAlpha = 170)
        SpellCubeMeshes.drawRibbon(pose, buffers, local, Vector3f(toward), w * 0.35f, entity.coreColour, headAlpha = 220)
    }

    /** Two braided strands on either side of the trail, plus a thin line over its first four samples. */
    private fun drawZallenexTail(
        pose: PoseStack,
        buffers: MultiBufferSource,
        points: List<Vector3f>,
        facing: Vector3f,
        w: Float,
        time: Float,
    ) {
        // Needs at least two points; the tangent runs from the second sample toward the first.
        val tangent = Vector3f(points[0]).sub(points[1])
        // Two coincident leading samples give no direction, so nothing is drawn.
        if (tangent.lengthSquared() < 1.0e-6f) return
        tangent.normalize()
        val normal = Vector3f(tangent).cross(facing)
        // When the tangent lies along the facing vector their cross product vanishes, so the X
        // axis is used as the braid direction.
        if (normal.lengthSquared() < 1.0e-6f) normal.set(1f, 0f, 0f)
        normal.normalize()

        val upper = ArrayList<Vector3f>(points.size)
        val lower = ArrayList<Vector3f>(points.size)
        points.forEachIndexed { index, point ->
            val age = 1f - index / points.size.coerceAtLeast(1).toFloat()
            // The 0.75-per-index phase step makes the wave term travel along the strand over time;
            // at index 0 with w = 1 the offset is 0.27 plus a wave term scaled by 0.09.
            val braid = (0.27f + 0.09f * Mth.m_14031_(time * 0.48f - index * 0.75f)) * w * age
            val offset = Vector3f(normal).mul(braid)
            upper.add(Vector3f(point).add(offset))
            // The lower strand mirrors the upper one about the trail line, giving two strands that
            // cross and separate.
            lower.add(Vector3f(point).sub(offset))
        }
        SpellCubeMeshes.drawRibbon(pose, buffers, upper, facing, w * 0.31f, ZALLENEX_GOLD, headAlpha = 235)
        SpellCubeMeshes.drawRibbon(pose, buffers, lower, facing, w * 0.25f, ZALLENEX_GOLD_DARK, headAlpha = 225)
        // take(4) clips this line to the first four samples, or fewer if the trail is shorter.
        SpellCubeMeshes.drawRibbon(pose, buffers, points.take(4), facing, w * 0.07f, ZALLENEX_BLUE, headAlpha = 220)
    }

    /** Two counter-rotating translucent shells around a solid core. */
    private fun drawOrb(pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, spin: Float) {
        pose.m_85836_()
        // The outer shell turns at full spin on one axis and 0.7 of it on a second; the inner
        // shell below uses -1.3 and 0.4, so the two turn against each other.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin))
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.7f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.72f, shell, alpha = 80, translucent = true)
        pose.m_85849_()

        pose.m_85836_()
        pose.m_252781_(Axis.f_252403_.m_252977_(-spin * 1.3f))
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.4f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.52f, shell, alpha = 120, translucent = true)
        pose.m_85849_()

        // Sizes nest at 0.72w, 0.52w and 0.34w, e.g. 0.36, 0.26 and 0.17 for w = 0.5. The core is
        // drawn outside both brackets, so it takes neither shell's rotation.
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.34f, core, alpha = 255, translucent = false)
    }

    /** Large slow-turning shell and core, with four small cubes orbiting them. */
    private fun drawHeavy(pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, spin: Float) {
        pose.m_85836_()
        // The slow rates, a quarter and 0.18 of spin, apply to the shell, the core and the
        // orbiters, because all of them sit inside this one bracket.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin * 0.25f))
        pose.m_252781_(Axis.f_252403_.m_252977_(spin * 0.18f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 1.05f, shell, alpha = 190, translucent = true)
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.66f, core, alpha = 255, translucent = false)

        for (i in 0 until 4) {
            pose.m_85836_()
            // Each orbiter starts 90 degrees after the previous one, so i = 2 sits opposite i = 0,
            // at a radius of 1.15w.
            pose.m_252781_(Axis.f_252436_.m_252977_(spin * 0.9f + i * 90f))
            // The vertical bob uses index i as its phase offset, so the four cubes rise and fall
            // out of step, by up to a 0.3w-scaled wave.
            pose.m_85837_((w * 1.15f).toDouble(), (Mth.m_14031_(spin * 0.05f + i) * w * 0.3f).toDouble(), 0.0)
            SpellCubeMeshes.drawCube(pose, buffers, w * 0.16f, core, alpha = 220, translucent = false)
            pose.m_85849_()
        }
        pose.m_85849_()
    }

    /** Tapered shell and core tubes along the heading, with a translucent cube at the tail end. */
    private fun drawElongated(
        pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, heading: Vector3f, spin: Float,
    ) {
        // The tube runs from 1.1w behind the centre to 2.2w ahead of it, 3.3w long in all.
        val nose = Vector3f(heading).mul(w * 2.2f)
        val tail = Vector3f(heading).mul(-w * 1.1f)

        // Soft shell runs out to the tip without tapering to a point.
        SpellCubeMeshes.drawTube(pose, buffers, tail, nose, sides = 8, segments = 8, colour = shell, alpha = 110, roll = spin * 0.02f) { t ->
            w * 0.62f * (0.25f + 0.75f * Mth.m_14036_((1f - t) * 1.6f, 0f, 1f))
        }

        // Narrower core inside it, twisting the opposite way to the shell.
        SpellCubeMeshes.drawTube(pose, buffers, tail, nose, sides = 6, segments = 8, colour = core, alpha = 245, roll = -spin * 0.03f) { t ->
            w * 0.24f * (0.2f + 0.8f * Mth.m_14036_((1f - t) * 1.6f, 0f, 1f))
        }

        pose.m_85836_()
        // The translucent cube is moved to the tail point before it is rotated, so it spins in
        // place rather than orbiting the centre.
        pose.m_85837_(tail.x.toDouble(), tail.y.toDouble(), tail.z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252977_(spin))
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.45f, shell, alpha = 90, translucent = true)
        pose.m_85849_()
    }

    /** Four shrinking cubes strung back along the heading, swaying sideways. */
    private fun drawSegmented(
        pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, heading: Vector3f, time: Float,
    ) {
        val side = Vector3f(heading).cross(Vector3f(0f, 1f, 0f))
        // A vertical heading is parallel to the up vector and gives a zero cross product, so X is
        // used as the sway direction.
        if (side.lengthSquared() < 1.0e-6f) side.set(1f, 0f, 0f)
        side.normalize()

        for (i in 0 until 4) {
            val t = i.toFloat()
            val back = Vector3f(heading).mul(-t * w * 0.85f)
            // The phase lags 1.1 per link, so the sway ripples back down the chain rather than
            // moving it rigidly.
            val sway = Vector3f(side).mul(Mth.m_14031_(time * 0.4f - t * 1.1f) * w * 0.55f)
            // Links step back 0.85w each and shrink to 0.5w, 0.42w, 0.34w and 0.26w.
            val size = w * (0.5f - t * 0.08f)
            pose.m_85836_()
            pose.m_85837_((back.x + sway.x).toDouble(), (back.y + sway.y).toDouble(), (back.z + sway.z).toDouble())
            pose.m_252781_(Axis.f_252436_.m_252977_(time * 5f + t * 40f))
            // Leading link reads as the core; trailing links use the lighter shell so the chain isn't a wall of one colour.
            SpellCubeMeshes.drawCube(pose, buffers, size, if (i == 0) core else shell, alpha = if (i == 0) 255 else 200, translucent = i != 0)
            pose.m_85849_()
        }
    }

    /** Solid core with six tapered spikes along the axes, their reach pulsing. */
    private fun drawSpiked(pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, spin: Float) {
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252977_(spin * 0.5f))
        pose.m_252781_(Axis.f_252529_.m_252977_(spin * 0.33f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.5f, core, alpha = 255, translucent = false)

        // Spike reach is 1.1w plus a pulse scaled by 0.18w, driven from spin, so the bolt's seed
        // also offsets the pulse.
        val reach = w * (1.1f + 0.18f * Mth.m_14031_(spin * 0.06f))
        val directions = arrayOf(
            Vector3f(1f, 0f, 0f), Vector3f(-1f, 0f, 0f), Vector3f(0f, 1f, 0f),
            Vector3f(0f, -1f, 0f), Vector3f(0f, 0f, 1f), Vector3f(0f, 0f, -1f),
        )
        for (d in directions) {
            val from = Vector3f(d).mul(w * 0.35f)
            val to = Vector3f(d).mul(reach)
            // Spikes start at 0.35w, inside the half-width core, and taper from 0.22w to zero
            // radius at their tips. They are drawn inside the rotation bracket, so they turn with
            // the core.
            SpellCubeMeshes.drawTube(pose, buffers, from, to, sides = 5, segments = 3, colour = shell, alpha = 220, roll = 0f) { t ->
                w * 0.22f * (1f - t)
            }
        }
        pose.m_85849_()
    }

    /** Three translucent cubes wandering on offset orbits. */
    private fun drawWisp(pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, time: Float) {
        for (i in 0 until 3) {
            val phase = time * 0.09f + i * 2.1f
            pose.m_85836_()
            // The first rotation rate is 3, 5 and 7 for i = 0, 1 and 2, and the second is 2, 1 and
            // 0, so the last cube turns about one axis only.
            pose.m_252781_(Axis.f_252436_.m_252977_(time * (3f + i * 2f)))
            pose.m_252781_(Axis.f_252403_.m_252977_(time * (2f - i)))
            pose.m_85837_(
                (Mth.m_14031_(phase) * w * 0.22f).toDouble(),
                (Mth.m_14089_(phase * 1.3f) * w * 0.22f).toDouble(),
                (Mth.m_14031_(phase * 0.7f) * w * 0.22f).toDouble(),
            )
            // Base sizes are 0.85w, 0.65w and 0.45w, each scaled by a pulse of up to 10%.
            val size = w * (0.85f - i * 0.2f) * (1f + 0.1f * Mth.m_14031_(phase * 2f))
            // Alpha rises 55, 90, 125 as the cubes shrink, and only the smallest uses the core
            // colour.
            SpellCubeMeshes.drawCube(pose, buffers, size, if (i == 2) core else shell, alpha = 55 + i * 35, translucent = true)
            pose.m_85849_()
        }
    }

    /** Two counter-rotating translucent shells, eight pulsing flares and a solid core. */
    private fun drawEmber(pose: PoseStack, buffers: MultiBufferSource, w: Float, core: Int, shell: Int, time: Float) {
        pose.m_85836_()
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 4f))
        pose.m_252781_(Axis.f_252529_.m_252977_(time * 2.6f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 1.0f, shell, alpha = 90, translucent = true)
        pose.m_85849_()

        pose.m_85836_()
        pose.m_252781_(Axis.f_252403_.m_252977_(-time * 3.2f))
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 1.7f))
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.72f, shell, alpha = 145, translucent = true)
        pose.m_85849_()

        // Flares along spread-apart directions, growing and shrinking out of phase with each other.
        val arcCount = 8
        for (i in 0 until arcCount) {
            val phase = time * 0.35f + i * 2.399963f // golden-angle spread so no two spokes lock together
            // The azimuth steps 137.508 degrees per flare, converted to radians by 0.0174533,
            // spreading eight spokes around the vertical axis without repeating.
            val azimuth = i * 137.508f * 0.0174533f
            // The elevation comes from a wave of i * 1.618 scaled by 0.9, tilting each flare up or
            // down by a different amount.
            val spread = Mth.m_14031_(i * 1.618f) * 0.9f
            val outward = Vector3f(
                Mth.m_14089_(azimuth) * Mth.m_14089_(spread),
                Mth.m_14031_(spread),
                Mth.m_14031_(azimuth) * Mth.m_14089_(spread),
            ).normalize()
            // drive maps the wave into 0 to 1; at drive 0.5 a flare reaches 1.125w.
            val drive = 0.5f + 0.5f * Mth.m_14031_(phase)
            val length = w * (0.85f + 0.55f * drive)
            val from = Vector3f(outward).mul(w * 0.32f)
            val to = Vector3f(outward).mul(length)
            // The flare's radius also scales with drive, from 0.6 to 1.0 of 0.18w, so it thickens
            // as it lengthens.
            SpellCubeMeshes.drawTube(pose, buffers, from, to, sides = 4, segments = 3, colour = shell, alpha = 210, roll = phase) { t ->
                w * 0.18f * (1f - t) * (0.6f + 0.4f * drive)
            }
        }

        // The opaque core is drawn after the flares and shells, at the centre, outside every
        // bracket.
        SpellCubeMeshes.drawCube(pose, buffers, w * 0.36f, core, alpha = 255, translucent = false)
    }

    /**
     * A bladed head built from tubes laid out in a frame around the heading: a needle, a layered
     * body, two waving side rails, a bow tied at a knot, a wrap and two crossed marks.
     */
    private fun drawZallenex(pose: PoseStack, buffers: MultiBufferSource, w: Float, heading: Vector3f, time: Float) {
        // The up axis serves as the helper unless the heading is within about 0.9 of vertical,
        // where the cross product would degenerate; then X is used.
        val helper = if (kotlin.math.abs(heading.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val side = Vector3f(heading).cross(helper).normalize()
        // side, up and heading form an orthonormal frame, and point() takes its three coordinates
        // in units of w along them.
        val up = Vector3f(side).cross(heading).normalize()
        fun point(along: Float, lateral: Float = 0f, vertical: Float = 0f): Vector3f =
            Vector3f(heading).mul(along * w).add(Vector3f(side).mul(lateral * w))
                .add(Vector3f(up).mul(vertical * w))

        SpellCubeMeshes.drawTube(pose, buffers, point(0.42f), point(2.65f), sides = 7, segments = 8, colour = ZALLENEX_GOLD, alpha = 255, roll = time * 0.08f, translucent = false) { t -> w * 0.20f * (1f - t) }
        SpellCubeMeshes.drawTube(pose, buffers, point(0.55f), point(2.55f), sides = 5, segments = 7, colour = ZALLENEX_CREAM, alpha = 245, roll = -time * 0.10f, translucent = false) { t -> w * 0.075f * (1f - t) }
        // 1 - |2t - 1| peaks at t = 0.5, so each body layer bulges in the middle; the dark gold
        // layer is 0.75w at its widest and 0.13w at its ends.
        SpellCubeMeshes.drawTube(pose, buffers, point(-0.78f), point(0.70f), sides = 6, segments = 7, colour = ZALLENEX_GOLD_DARK, alpha = 255, roll = time * 0.025f, translucent = false) { t -> w * (0.13f + 0.62f * (1f - kotlin.math.abs(2f * t - 1f))) }
        SpellCubeMeshes.drawTube(pose, buffers, point(-0.66f), point(0.58f), sides = 6, segments = 6, colour = ZALLENEX_GOLD, alpha = 255, roll = -time * 0.018f, translucent = false) { t -> w * (0.10f + 0.47f * (1f - kotlin.math.abs(2f * t - 1f))) }
        SpellCubeMeshes.drawTube(pose, buffers, point(-0.46f), point(0.34f), sides = 5, segments = 5, colour = ZALLENEX_BLACK, alpha = 255, roll = time * 0.055f, translucent = false) { t -> w * (0.045f + 0.16f * (1f - kotlin.math.abs(2f * t - 1f))) }

        for (branch in floatArrayOf(-1f, 1f)) {
            val wake = ArrayList<Vector3f>(8)
            for (i in 0 until 8) {
                val t = i / 7f
                // The +1 rail is offset by PI, so the two rails wave in opposite phase.
                val phase = time * 0.28f + i * 0.72f + if (branch > 0) PI.toFloat() else 0f
                // Eight samples run from -0.82w to 0.96w along the heading, each pushed 0.44w
                // sideways plus a wave and lifted by a smaller wave.
                val along = -0.82f + t * 1.78f
                val flare = branch * (0.44f + 0.14f * Mth.m_14031_(phase))
                val wing = 0.20f * Mth.m_14089_(phase)
                wake.add(point(along, flare, wing))
            }
            SpellCubeMeshes.drawCurvedTube(
                pose, buffers, wake, sides = 4,
                colour = if (branch < 0f) ZALLENEX_GOLD else ZALLENEX_CREAM, alpha = 255,
                roll = time * 0.04f, translucent = false,
            ) { t -> w * (0.07f + 0.025f * Mth.m_14031_(t * PI.toFloat())) }
        }

        val fastenings = point(-0.60f, 0f, -0.02f)
        val blueStarts = arrayOf(
            point(-0.82f, -0.43f, 0.24f), point(-0.81f, 0.43f, 0.24f),
            point(-1.06f, -0.30f, -0.20f), point(-1.10f, 0.34f, -0.16f),
        )
        blueStarts.forEachIndexed { index, start ->
            val upper = (index and 1) == 0
            SpellCubeMeshes.drawTube(
                pose, buffers, fastenings, start, sides = 4, segments = 3,
                colour = if (upper) ZALLENEX_BLUE else ZALLENEX_BLUE_LIGHT, alpha = 255,
                roll = if (upper) 0f else 0.78f, translucent = false,
            ) { t -> w * (if (index < 2) 0.105f else 0.085f) * (1f - t * 0.25f) }
        }
        // A constant-radius cream band of 0.14w spans from -0.73w to -0.51w along the heading,
        // around the knot point at -0.60w.
        SpellCubeMeshes.drawTube(pose, buffers, point(-0.73f), point(-0.51f), sides = 5, segments = 2, colour = ZALLENEX_CREAM, alpha = 255, roll = 0f, translucent = false) { w * 0.14f }
        for (z in floatArrayOf(0.57f)) {
            for (along in floatArrayOf(-0.28f, 0.24f)) {
                // Each mark is two short tubes crossing diagonally, 0.22w long and 0.36w wide,
                // centred at -0.28w and 0.24w along the heading.
                SpellCubeMeshes.drawTube(pose, buffers, point(along - 0.11f, -0.18f, z), point(along + 0.11f, 0.18f, z), sides = 4, segments = 2, colour = ZALLENEX_CREAM, alpha = 255, roll = 0f, translucent = false) { w * 0.045f }
                SpellCubeMeshes.drawTube(pose, buffers, point(along - 0.11f, 0.18f, z), point(along + 0.11f, -0.18f, z), sides = 4, segments = 2, colour = ZALLENEX_CREAM, alpha = 255, roll = 0.78f, translucent = false) { w * 0.045f }
            }
        }
    }

    /**
     * Returns true for every bolt, whatever the frustum and camera coordinates passed in.
     */
    override fun m_5523_(entity: SpellBoltEntity, camera: Frustum, camX: Double, camY: Double, camZ: Double): Boolean = true

    companion object {
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
        /**
         * Colours are packed as 0xRRGGBB integers.
         */
        private const val ZALLENEX_BLACK = 0x10111B
        private const val ZALLENEX_BLACK_EDGE = 0x292C40
        private const val ZALLENEX_GOLD_DARK = 0xA96914
        private const val ZALLENEX_GOLD = 0xF3B937
        private const val ZALLENEX_CREAM = 0xFFE28A
        private const val ZALLENEX_BLUE = 0x3D70EB
        private const val ZALLENEX_BLUE_LIGHT = 0x89B8FF
        private const val ZALLENEX_WHITE = 0xFAF9F5
    }
}

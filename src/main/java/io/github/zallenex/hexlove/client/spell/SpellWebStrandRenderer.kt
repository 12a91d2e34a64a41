package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import io.github.zallenex.hexlove.entity.spell.SpellWebStrandEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class SpellWebStrandRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellWebStrandEntity>(context) {

    override fun m_5478_(entity: SpellWebStrandEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellWebStrandEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        val end = entity.endOffset
        val dx = end.f_82479_.toFloat()
        val dy = end.f_82480_.toFloat()
        val dz = end.f_82481_.toFloat()
        val length = sqrt(dx * dx + dy * dy + dz * dz)
        // Shorter offsets are skipped because normalizing a near-zero vector below would give NaN
        // or unstable frame axes.
        if (length < 0.01F) return

        // Adding partialTick lets ripples and scrolling move smoothly between ticks.
        val time = entity.f_19797_ + partialTick

        if (entity.isSnapping) {
            // Clamped so a snapAt later than the current tick counter cannot give a negative
            // progress.
            val age = (entity.f_19797_ - entity.snapAt + partialTick).coerceAtLeast(0F)
            // Kind 1 runs 12 ticks and others 25. Six ticks into a kind 1 snap gives t = 0.5.
            val dur = if (entity.snapKind.toInt() == 1) 12F else 25F
            val t = (age / dur).coerceIn(0F, 1F)
            renderSnap(pose, buffers, entity, dx, dy, dz, length, time, t)
            return
        }

        if (entity.isBraided) {
            renderBraided(pose, buffers, dx, dy, dz, length, time, entity)
        } else {
            renderAlive(pose, buffers, dx, dy, dz, length, time, entity)
        }
    }

    /** The merged yarn the strands weave into. Grows in over the first 8 ticks and
     *  fades out over the final 60 ticks. */
    private fun renderBraided(
        pose: PoseStack,
        buffers: MultiBufferSource,
        dx: Float,
        dy: Float,
        dz: Float,
        length: Float,
        time: Float,
        entity: SpellWebStrandEntity
    ) {
        val remaining = entity.remainingTicks
        // The braid grows in over ~8 ticks. `entity.f_19797_` is the vanilla age counter (ticks alive).
        val ageTicks = entity.f_19797_.toFloat().coerceAtLeast(0f)
        val birth = (ageTicks / 8f).coerceIn(0f, 1f)
        val fadeStart = 60
        // Fade out over the final 60 ticks.
        val fade = if (remaining >= fadeStart) 1f else (remaining.toFloat() / fadeStart).coerceIn(0f, 1f)
        // The envelope scales the entire braid, halo and strands alike.
        val presence = birth * fade

        // Helix turns grow with the strand's length.
        val turns = length * 0.9f
        // Segment count scales with length and turns so the helix reads round, not faceted.
        val segments = (length * turns * 6f).toInt().coerceIn(24, 220)
        val end = Vector3f(dx, dy, dz)

        // Stable frame perpendicular to the strand, for placing the helix strands.
        val axis = Vector3f(end).normalize()
        // The helper vector must not be near-parallel to the axis, or the cross product collapses
        // toward zero before normalizing.
        val up = if (abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val nx = Vector3f(axis).cross(up).normalize()
        // Because axis and nx are perpendicular unit vectors, ny is unit length and perpendicular
        // to both.
        val ny = Vector3f(axis).cross(nx).normalize()

        // A soft halo around the whole braid blooms the three strands together so they
        // read as one braided shell; the three helix strands on top stay sharp.
        // The whole braid fades in/out as one.
        SpellCubeMeshes.drawTube(
            pose, buffers, Vector3f(0f, 0f, 0f), Vector3f(end), sides = 8, segments = segments / 4,
            colour = STRAND_HALO,
            alpha = (70 * presence).toInt().coerceIn(0, 255),
            roll = time * 0.03f, translucent = true,
            radiusAt = { 0.18f * presence }       // wide + soft -> merges the three strands
        )
        // There are 2π radians per turn. For length 2, turns is 1.8 and the total angle is about
        // 11.3 rad. The segment count comes out as 21 and is raised to the minimum of 24.
        val totalAngle = turns * 6.2831855f
        // Three sharp helix strands, a third of a turn apart — these ARE the braid.
        for (s in 0 until 3) {
            // This is a 2π/3 offset, so the three strands are spaced evenly around the axis.
            val phase = s * 2.0943952f
            val pts = ArrayList<Vector3f>(segments + 1)
            // The inclusive range yields segments + 1 points, so t reaches both 0 and 1. segments
            // is at least 24, so the division never hits zero.
            for (i in 0..segments) {
                val t = i.toFloat() / segments
                val ang = phase + t * totalAngle
                val c = cos(ang)
                val sn = sin(ang)
                val x = end.x * t + (nx.x * c + ny.x * sn) * 0.05f
                val y = end.y * t + (nx.y * c + ny.y * sn) * 0.05f
                val z = end.z * t + (nx.z * c + ny.z * sn) * 0.05f
                pts.add(Vector3f(x, y, z))
            }
            SpellCubeMeshes.drawCurvedTube(
                pose,
                buffers,
                pts,
                sides = 6,
                colour = STRAND_CORE,
                alpha = (245 * presence).toInt().coerceIn(0, 255),
                roll = 0f,
                translucent = false,
                radiusAt = { 0.04f * presence } // fine sharp rhythm strands
            )
        }
    }

    /**
     * The living strand: a thin solid CORE inside a wide, faint additive HALO along a
     * straight line, with brightness ripples drifting along it and small bead knots where
     * the ripple is bright.
     *
     * Alpha and radii ease in over the first 8 ticks and fade out over the final 40 ticks.
     */
    private fun renderAlive(
        pose: PoseStack,
        buffers: MultiBufferSource,
        dx: Float,
        dy: Float,
        dz: Float,
        length: Float,
        time: Float,
        entity: SpellWebStrandEntity
    ) {
        val remaining = entity.remainingTicks
        // The strand grows in over the first ~8 ticks.
        val ageTicks = entity.f_19797_.toFloat().coerceAtLeast(0f)
        // For example, age 4 with 20 ticks remaining gives 0.5 × 0.5 = 0.25 presence.
        val birth = (ageTicks / 8f).coerceIn(0f, 1f)
        // Fade to full transparency over the last 40 ticks; presence scales the radii too.
        val fade = if (remaining >= 40) 1f else (remaining.toFloat() / 40f).coerceIn(0f, 1f)
        val presence = birth * fade

        val from = Vector3f(0f, 0f, 0f)
        val to = Vector3f(dx, dy, dz)
        // This gives roughly one segment per 0.35 blocks. A 5-block strand gets 14, and very short
        // strands still get 8.
        val segments = (length / 0.35f).toInt().coerceIn(8, 64)

        // Drifting ripples along the line modulate both tube radii.
        val beadFreq = length / 0.14f * 6.2831855f // one wave per 0.14 blocks of strand
        // The phase advances with time, so the ripples travel along the strand rather than
        // standing still.
        val beadPhase = time * 0.6f
        val endDir = Vector3f(dx, dy, dz).normalize()
        // Ripple amplitude peaks mid-strand (t*(1-t) envelope) and rests at both endpoints.
        val bright = { t: Float ->
            val amp = 4f * t * (1f - t)
            1f + cos(t * beadFreq + beadPhase) * 0.35f * amp
        }
        val coreRadius = 0.035f * presence
        val haloRadius = 0.095f * presence
        SpellCubeMeshes.drawTube(
            pose, buffers, from, to, sides = 6, segments = segments,
            colour = STRAND_HALO,
            alpha = (90 * presence).toInt().coerceIn(0, 255),
            roll = time * 0.05f, translucent = true,
            radiusAt = { t -> haloRadius * bright(t) }
        )
        SpellCubeMeshes.drawTube(
            pose, buffers, from, to, sides = 6, segments = segments,
            colour = STRAND_CORE,
            alpha = (255 * presence).toInt().coerceIn(0, 255),
            roll = -time * 0.03f, translucent = false,
            radiusAt = { t -> coreRadius * bright(t) }
        )

        // Bead knots along the line, drawn only where the ripple is bright and scaled by
        // the presence envelope.
        val beadCount = (length / 0.7f).toInt().coerceIn(2, 24)
        // beadCount is at least 2, so the division below never hits zero.
        for (i in 0 until beadCount) {
            // Beads sit at cell centres and never on the endpoints. A count of 2 places them at t
            // = 0.25 and 0.75.
            val t = (i + 0.5f) / beadCount.toFloat()
            // This uses the same frequency and phase as the radius ripple, so the beads line up
            // with the swollen parts of the tubes.
            val oscillation = cos(t * beadFreq + beadPhase)
            // Skip dim phases.
            if (oscillation < 0.4f) continue
            val bx = dx * t
            val by = dy * t
            val bz = dz * t
            // Only oscillations of at least 0.4 reach this point, so growth stays between 0.76 and
            // 1.0.
            val growth = 0.6f + 0.4f * oscillation // bright bows swell, dim bows recede
            pose.m_85836_()
            pose.m_252880_(bx, by, bz)
            SpellCubeMeshes.drawCube(
                pose, buffers,
                halfExtent = 0.055f * presence * growth,
                colour = STRAND_CORE,
                alpha = (255 * presence).toInt().coerceIn(0, 255),
                translucent = false
            )
            pose.m_85849_()
        }
    }

    /** The SNAP: the thread shatters into beads along its line that scatter around the
     *  strand's axis and fade out. Snap kind 1 scatters wide and floats; other snaps
     *  scatter less and sag downward. */
    private fun renderSnap(
        pose: PoseStack,
        buffers: MultiBufferSource,
        entity: SpellWebStrandEntity,
        dx: Float,
        dy: Float,
        dz: Float,
        length: Float,
        time: Float,
        t: Float
    ) {
        val mana = entity.snapKind.toInt() == 1
        // Quadratic fade-out.
        val a = ((1f - t) * (1f - t)).coerceIn(0f, 1f)
        // Kind 1 scatters far outward; other snaps stay close to the line.
        val reach = if (mana) 1.15f else 0.35f
        // Kind 1 floats (no gravity); other snaps sag downward.
        val gravStrength = if (mana) 0.0f else 0.85f
        // Deterministic per-entity seed so the scatter is stable from frame to frame.
        val seed = entity.m_19879_() * -1640531535 // golden-ratio scramble of the id
        val lx = dx
        val ly = dy
        val lz = dz
        val axis = Vector3f(lx, ly, lz).normalize()
        val ref = if (abs(axis.y) < 0.95f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        val nx = Vector3f(axis).cross(ref).normalize()
        val ny = Vector3f(axis).cross(nx).normalize()
        val beadSpacing = 0.14f
        // This targets one fragment per 0.14 blocks, with at least 10. A 1-block strand gives 7,
        // which is raised to 10.
        val nominal = (length / beadSpacing).toInt().coerceIn(10, 260)
        for (i in 0 until nominal) {
            val u = (i + 0.5f) / nominal.toFloat()
            val ox = lx * u
            val oy = ly * u
            val oz = lz * u
            // Each fragment moves perpendicular to the strand in its own direction; the
            // distance grows with t and peaks mid-strand.
            val h = i * 12.9898f + seed
            // The index-and-seed hash gives each fragment its own direction. The t term then
            // rotates every fragment about half a turn over the snap.
            val ang = h * 0.6127f + t * 3.14f
            // For kind 1 at t = 1, spread is 1.15 mid-strand and about 0.40 at the ends.
            val umb = t * reach * (0.35f + 0.65f * (4f * u * (1f - u)))
            val c = cos(ang)
            val s = sin(ang)
            val sx = c * umb
            val sy = s * umb
            // This is added to world y only (fy), so the sag always points straight down whatever
            // the strand's orientation. At t = 1 mid-strand, a non-kind-1 snap drops 0.765.
            val sz = -gravStrength * t * t * (4f * u * (1f - u)) * 0.9f // gravity; sag peaks mid-strand
            val fx = ox + nx.x * sx + ny.x * sy
            val fy = oy + nx.y * sx + ny.y * sy + sz
            val fz = oz + nx.z * sx + ny.z * sy
            // Fragments shrink to 45% of their size by the end, from 0.045 to about 0.020.
            val sz2 = 0.045f * (1f - t * 0.55f)
            pose.m_85836_()
            pose.m_252880_(fx, fy, fz)
            // White core cube inside a larger, faint halo cube.
            SpellCubeMeshes.drawCube(pose, buffers, sz2, STRAND_CORE, (240 * a).toInt().coerceIn(0, 255), false)
            SpellCubeMeshes.drawCube(pose, buffers, sz2 * 1.9f, STRAND_HALO, (80 * a).toInt().coerceIn(0, 255), true)
            pose.m_85849_()
        }
    }

    /**
     * The colours carry no alpha byte. Each draw call supplies its own alpha.
     */
    companion object {
        val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
        private const val STRAND_CORE = 0x00FFFFFF
        private const val STRAND_HALO = 0x00C8E4FF
        private const val BASE_RADIUS = 0.035f
        private const val HALO_RADIUS = 0.095f
        private const val HALO_ALPHA = 90
        private const val BEAD_SPACING = 0.14f
        private const val BEAD_AMPLITUDE = 0.35f
        private const val BEAD_MARK_SPACING = 0.7f
        private const val BEAD_MARK_SIZE = 0.055f
        private const val BIRTH_TICKS = 8f
        private const val SNAP_BEAD_SIZE = 0.045f
        private const val BRAIDED_HELIX_RADIUS = 0.05f
        private const val BRAIDED_STRAND_RADIUS = 0.04f
        private const val BRAIDED_HALO_RADIUS = 0.18f
        private const val BRAIDED_HALO_ALPHA = 70
    }
}

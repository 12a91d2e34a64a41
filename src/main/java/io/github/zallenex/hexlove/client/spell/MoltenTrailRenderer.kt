/*
 * Draws every live molten-trail puddle each frame as a patch of small coloured quads. render takes
 * a snapshot from ClientMoltenTrail and derives each puddle's fade and growing radius from its
 * age. It then walks a square grid of cells clipped to a circle and asks classifyCell where each
 * cell lands. The returned Placement picks one of two emitters, which write vertices through
 * emitVertex. Per-cell randomness comes only from mix32 on the puddle id and grid indices, so a
 * cell's skip, jitter, colour and shimmer repeat identically every frame. All block lookups share
 * one mutable cursor.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import io.github.zallenex.hexlove.client.ClientMoltenTrail
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.Level
import org.joml.Matrix4f
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Client renderer for molten-trail lava puddles.
 *
 * Each puddle is drawn as a circular grid of jittered cells ([CELL_SIZE] wide).
 *
 * ### Strategy per grid cell
 *  1. Look for a block top surface near the puddle's y under the cell; if found, draw a flat plate on it.
 *  2. Otherwise step up to [BEND_MAX_STEPS] blocks toward the puddle centre looking for such a surface,
 *     and draw a vertical face hanging from that block's edge.
 *  3. Otherwise draw a flat cell slightly below the puddle's y.
 */
object MoltenTrailRenderer {

    /**
     * Every quad uses this one texture, so each cell's look comes from the per-vertex colour and
     * alpha set in emitVertex.
     */
    private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")

    /** Side length of one grid cell, in blocks. */
    private const val CELL_SIZE = 0.16f
    /**
     * Quads span plus or minus this value around their placement origin: 0.08 blocks, so each quad
     * is exactly CELL_SIZE wide.
     */
    private const val HALF_CELL = CELL_SIZE * 0.5f

    /** Lift of flat plates above the surface, and offset of bent faces away from the block edge. */
    private const val TOP_LIFT = 0.021f
    /**
     * classifyCell moves bent faces this far out along the outward axis.
     */
    private const val FACE_LIFT = 0.016f

    /** Max number of blocks probed toward the puddle centre when looking for an edge to bend over. */
    private const val BEND_MAX_STEPS = 6

    /** Ticks to fade in after a puddle appears. */
    private const val FADE_IN_TICKS = 10f
    /** Ticks to fade out before a puddle expires. */
    private const val FADE_OUT_TICKS = 14f

    /**
     * Entries are 0xRRGGBB with the top byte unused, since alpha is supplied separately; render
     * picks higher indices toward the puddle centre.
     */
    private val PALETTE = intArrayOf(
        0x4A1408, 0x6E1E0C, 0x8E2A10, 0xB03D14,
        0xD25218, 0xEA6A1E, 0xFF8228, 0xFFA038,
    )

    // Base alphas per placement kind.
    private const val TOP_ALPHA_BASE = 220
    private const val BENT_ALPHA_BASE = 235
    /**
     * Each base is scaled by the puddle's fade amount and the cell's shimmer before clamping to
     * 0..255.
     */
    private const val FALL_ALPHA_BASE = 180

    /**
     * frac(hash) spreads over 0..1, so roughly this fraction of grid cells is left empty, and the
     * same cells every frame.
     */
    private const val SKIP_RATE = 0.10f

    /**
     * Overwritten by every topSurfaceYNear lookup, so a position read from it is only valid until
     * the next lookup.
     */
    private val cursor = BlockPos.MutableBlockPos()

    /** How far below the puddle's y a surface may lie and still count as its floor. */
    private const val SURFACE_TOLERANCE = 0.30

    @JvmStatic
    fun render(poseStack: PoseStack, buffers: MultiBufferSource, camera: Camera) {
        // Returns before touching the client or level when there is nothing to draw.
        if (!ClientMoltenTrail.hasAny()) return
        val mc = Minecraft.m_91087_()
        val world = mc.f_91073_ ?: return
        val partialTick = mc.m_91296_()
        val camPos = camera.m_90583_()

        // Fractional ticks let age, fade and radius advance smoothly between game ticks.
        val now = world.m_46467_().toDouble() + partialTick
        // Puddle lifetime in ticks.
        val lifeF = 80f

        val consumer: VertexConsumer = buffers.m_6299_(RenderType.m_110473_(WHITE))
        val light = LightTexture.m_109885_(15, 15)

        for (puddle in ClientMoltenTrail.snapshot()) {
            // Clamped so a birth tick later than now gives age 0 instead of a negative value.
            val age = (now - puddle.bornAtTick).coerceAtLeast(0.0).toFloat()
            if (age >= lifeF) continue

            // Example: at age 5 fadeIn is 0.5; at age 70 fadeOut is 10/14, about 0.71; at age 40
            // both are 1.
            val fadeIn = (age / FADE_IN_TICKS).coerceAtMost(1f)
            val fadeOut = ((lifeF - age) / FADE_OUT_TICKS).coerceAtMost(1f)
            val amount: Float = (fadeIn * fadeOut).coerceIn(0f, 1f)
            // Puddles at or below 2% strength are skipped entirely, including their block lookups.
            if (amount <= 0.02f) continue

            // The radius starts at 55% and reaches full size at 9 ticks; at age 4.5 it is 0.775 of
            // puddle.radius.
            val radiusGrow = (age / 9f).coerceAtMost(1.0f)
            val radius = puddle.radius * (0.55f + 0.45f * radiusGrow)
            val radiusSq = radius * radius

            // Example: a radius of 1.0 gives ceil(6.25) = 7, so a 15 by 15 grid of cells is
            // tested.
            val cellsRadius = ceil(radius / CELL_SIZE).toInt()
            for (gj in -cellsRadius..cellsRadius) for (gi in -cellsRadius..cellsRadius) {
                val hash = mix32(puddle.id, gi, gj)
                if (frac(hash) < SKIP_RATE) continue

                // Each xor mask draws a different value from the same hash. Jitter stays within
                // plus or minus 0.04 blocks, a quarter of a cell.
                val jitterX = (frac(hash xor 0xA5A5A5A5.toInt()) - 0.5f) * CELL_SIZE * 0.50f
                val jitterZ = (frac(hash xor 0x5A5A5A5A) - 0.5f) * CELL_SIZE * 0.50f
                val offX = gi * CELL_SIZE + jitterX
                val offZ = gj * CELL_SIZE + jitterZ
                val distSq = offX * offX + offZ * offZ
                // The circle test uses the jittered offset, which leaves the rim ragged.
                if (distSq > radiusSq) continue // circular fill

                val cellX = puddle.x + offX
                val cellZ = puddle.z + offZ

                val placement = classifyCell(world, cellX, puddle.y, cellZ, puddle.x, puddle.z)
                // max() avoids dividing by zero when the radius is 0.
                val distFactor = sqrt(distSq) / max(radius, 0.001f)
                // 1 at the centre (hot colours), 0 at the rim (cool colours).
                val hotBias = (1f - distFactor).coerceIn(0f, 1f)
                val paletteJitter = (frac(hash xor 0x13579BDF) - 0.5f) * 3.5f
                // Example: at the centre, 7 plus jitter in [-1.75, 1.75] truncates to 5..8, which
                // is clamped to 7. At the rim, 1 plus jitter truncates toward zero to 0..2.
                val paletteIdx = (hotBias * 6f + paletteJitter + 1f).toInt().coerceIn(0, PALETTE.size - 1)
                val colour = PALETTE[paletteIdx]
                // Shimmer ranges from 0.85 to 1.0 per cell.
                val alphaShimmer = 0.85f + 0.15f * frac(hash xor 0xDEADBEEF.toInt())
                // Up to plus or minus 0.015 blocks of height. This is applied only to KIND_FLAT
                // cells, so plates at equal height don't overlap in one plane.
                val yJitter = (frac(hash xor 0x2468ACE0) - 0.5f) * 0.030f

                // This call and the one at the end of the loop body bracket the per-cell
                // translation, so it does not carry into the next cell.
                poseStack.m_85836_()
                poseStack.m_85837_(
                    placement.wx - camPos.f_82479_,
                    placement.wy - camPos.f_82480_,
                    placement.wz - camPos.f_82481_,
                )

                // emitVertex transforms each local corner offset by this matrix.
                val m = poseStack.m_85850_().m_252922_()
                when (placement.kind) {
                    Placement.KIND_FLAT -> {
                        val a = (TOP_ALPHA_BASE * amount * alphaShimmer).toInt().coerceIn(0, 255)
                        drawFlatCell(consumer, m, light, colour, a, yJitter)
                    }
                    Placement.KIND_BENT_X_POS, Placement.KIND_BENT_X_NEG,
                    Placement.KIND_BENT_Z_POS, Placement.KIND_BENT_Z_NEG -> {
                        val a = (BENT_ALPHA_BASE * amount * alphaShimmer).toInt().coerceIn(0, 255)
                        drawBentCell(consumer, m, light, colour, a, placement.kind)
                    }
                    Placement.KIND_FALL -> {
                        val a = (FALL_ALPHA_BASE * amount * alphaShimmer).toInt().coerceIn(0, 255)
                        drawFlatCell(consumer, m, light, colour, a, 0f)
                    }
                }
                poseStack.m_85849_()
            }
        }
    }

    // ---------------------------------------------------------------------
    // Cell classification

    private data class Placement(val wx: Double, val wy: Double, val wz: Double, val kind: Int) {
        /**
         * Bent kinds encode both the axis the face looks along and the sign of its outward
         * direction. drawBentCell switches on these codes.
         */
        companion object {
            const val KIND_FLAT = 0
            const val KIND_BENT_X_POS = 1 // face perpendicular +X (wall runs along Z)
            const val KIND_BENT_X_NEG = 2
            const val KIND_BENT_Z_POS = 3 // face perpendicular +Z (wall runs along X)
            const val KIND_BENT_Z_NEG = 4
            const val KIND_FALL = 5
        }
    }

    /**
     * Returns a world position and kind for one cell. The first of the three tests in the class
     * comment that succeeds decides the result.
     */
    private fun classifyCell(
        level: Level,
        cellX: Double, puddleY: Double, cellZ: Double,
        centreX: Double, centreZ: Double,
    ): Placement {
        val cellBlockX = floor(cellX).toInt()
        val cellBlockZ = floor(cellZ).toInt()

        // (1) Horizontal plate only if discovered surface Y matches puddle elevation.
        val startBlockY = floor(puddleY - 0.05).toInt()
        val topY = topSurfaceYNear(
            level,
            bx = cellBlockX,
            startY = startBlockY,
            bz = cellBlockZ,
            puddleY = puddleY,
        )
        if (topY != null) {
            return Placement(cellX, topY + TOP_LIFT, cellZ, Placement.KIND_FLAT)
        }

        // (2) Step toward the puddle centre looking for a surface whose edge the cell hangs over.
        val dx = cellX - centreX
        val dz = cellZ - centreZ
        // The axis with the larger offset from the centre is probed, and ties go to X. Example: dx
        // 0.3 and dz -0.5 picks Z, and stepDir becomes +1, back toward the centre.
        val useX = kotlin.math.abs(dx) >= kotlin.math.abs(dz)
        val stepDir = if (useX) (if (dx > 0) -1 else +1) else (if (dz > 0) -1 else +1)
        val startBlockCoord = if (useX) cellBlockX else cellBlockZ
        val staticCoord = if (useX) cellBlockZ else cellBlockX

        // Probes start one block away from the cell's own block, which test (1) already covered,
        // and keep the cell's other block coordinate fixed.
        for (i in 1..BEND_MAX_STEPS) {
            val probeBlockCoord = startBlockCoord + stepDir * i
            val probeX = if (useX) probeBlockCoord else staticCoord
            val probeZ = if (useX) staticCoord else probeBlockCoord
            val probeTopY = topSurfaceYNear(
                level,
                bx = probeX,
                startY = startBlockY,
                bz = probeZ,
                puddleY = puddleY,
            ) ?: continue

            // Edge of the probed block that faces the cell.
            val edgeCoord = if (stepDir < 0) probeBlockCoord + 1 else probeBlockCoord
            // A negative stepDir means the probe lies at a lower coordinate, so the edge facing
            // the cell is the probe's far side. Example: a cell in block 10 probing block 9 gets
            // edge 10.0.
            val edgeCoordD = edgeCoord.toDouble()
            val cellCentreCoord = if (useX) cellX else cellZ
            val nonAxisWorld = if (useX) cellZ else cellX

            // Example: a cell at 10.3 with edge 10.0 gives drop 0.3, so the face centre sits 0.3
            // below the probed top. When a probe several blocks away matches, the drop is capped
            // at one block.
            val distancePastEdge = kotlin.math.abs(cellCentreCoord - edgeCoordD)
            val drop = distancePastEdge.coerceAtMost(1.0)
            val faceCentreY = probeTopY - drop

            // Outward points away from the puddle centre and decides which signed bent kind is
            // used.
            val outward = -stepDir
            val kind = if (useX) {
                if (outward > 0) Placement.KIND_BENT_X_POS else Placement.KIND_BENT_X_NEG
            } else {
                if (outward > 0) Placement.KIND_BENT_Z_POS else Placement.KIND_BENT_Z_NEG
            }

            var faceWorldX = 0.0
            var faceWorldZ = 0.0
            if (useX) {
                // The face sits just outside the edge along the outward direction, not in the
                // block's own face plane.
                faceWorldX = edgeCoordD + outward * FACE_LIFT
                faceWorldZ = nonAxisWorld
            } else {
                faceWorldX = nonAxisWorld
                faceWorldZ = edgeCoordD + outward * FACE_LIFT
            }
            return Placement(faceWorldX, faceCentreY, faceWorldZ, kind)
        }

        // No surface was found under the cell or within BEND_MAX_STEPS toward the centre, so the
        // cell floats 0.02 below the puddle's y.
        return Placement(cellX, puddleY - 0.02, cellZ, Placement.KIND_FALL)
    }

    /** Top surface y of the block at `startY` or the one below it, if it lies near `puddleY`. */
    private fun topSurfaceYNear(
        level: Level,
        bx: Int,
        startY: Int,
        bz: Int,
        puddleY: Double,
    ): Double? {
        // A top is accepted only within [puddleY - 0.30, puddleY + 0.5]; for puddleY 64.0 that is
        // 63.7 to 64.5. A null from surfaceTopOf falls through to the next check.
        cursor.m_122178_(bx, startY, bz)
        topSurfaceY(level, cursor)?.let { top ->
            if (top in (puddleY - SURFACE_TOLERANCE)..(puddleY + 0.5)) return top
        }
        // The second check finds a top that belongs to the block below startY but still lies
        // within the accepted band.
        cursor.m_122178_(bx, startY - 1, bz)
        topSurfaceY(level, cursor)?.let { top ->
            if (top in (puddleY - SURFACE_TOLERANCE)..(puddleY + 0.5)) return top
        }
        return null
    }

    /**
     * Every surface query in this renderer goes through this call into MoltenTrail.surfaceTopOf.
     */
    private fun topSurfaceY(level: Level, pos: BlockPos): Double? {
        return MoltenTrail.surfaceTopOf(level as BlockGetter, pos)
    }

    // ---------------------------------------------------------------------
    // Geometry emitters

    private fun drawFlatCell(c: VertexConsumer, m: Matrix4f, light: Int, colour: Int, alpha: Int, yJitter: Float) {
        // A fully faded cell emits no vertices.
        if (alpha <= 0) return
        val h = HALF_CELL
        val y = yJitter
        // Two quads with the same corners: the first has an up normal, and the second lists the
        // corners in reverse order with a down normal, so the plate has a face for each side.
        emitVertex(c, m, light, colour, alpha, -h, y, +h, 0f, 1f, 0f, 1f, 0f)
        emitVertex(c, m, light, colour, alpha, +h, y, +h, 1f, 1f, 0f, 1f, 0f)
        emitVertex(c, m, light, colour, alpha, +h, y, -h, 1f, 0f, 0f, 1f, 0f)
        emitVertex(c, m, light, colour, alpha, -h, y, -h, 0f, 0f, 0f, 1f, 0f)
        emitVertex(c, m, light, colour, alpha, -h, y, -h, 0f, 0f, 0f, -1f, 0f)
        emitVertex(c, m, light, colour, alpha, +h, y, -h, 1f, 0f, 0f, -1f, 0f)
        emitVertex(c, m, light, colour, alpha, +h, y, +h, 1f, 1f, 0f, -1f, 0f)
        emitVertex(c, m, light, colour, alpha, -h, y, +h, 0f, 1f, 0f, -1f, 0f)
    }

    /**
     * Double-sided vertical quad for a cell hanging over a block edge; [kind] picks the axis it faces.
     */
    private fun drawBentCell(
        c: VertexConsumer, m: Matrix4f,
        light: Int, colour: Int, alpha: Int,
        kind: Int,
    ) {
        // Same pattern as drawFlatCell. A front quad in the x = 0 or z = 0 plane carries the
        // kind's outward normal, and a back quad in reverse order carries the opposite one. V is 1
        // at the bottom corners and 0 at the top.
        if (alpha <= 0) return
        val h = HALF_CELL
        when (kind) {
            Placement.KIND_BENT_X_POS -> {
                emitVertex(c, m, light, colour, alpha, 0f, -h, +h, 0f, 1f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, +h, 0f, 0f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, -h, 1f, 0f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, -h, 1f, 1f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, -h, 1f, 1f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, -h, 1f, 0f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, +h, 0f, 0f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, +h, 0f, 1f, -1f, 0f, 0f)
            }
            Placement.KIND_BENT_X_NEG -> {
                emitVertex(c, m, light, colour, alpha, 0f, -h, -h, 0f, 1f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, -h, 0f, 0f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, +h, 1f, 0f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, +h, 1f, 1f, -1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, +h, 1f, 1f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, +h, 1f, 0f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, +h, -h, 0f, 0f, 1f, 0f, 0f)
                emitVertex(c, m, light, colour, alpha, 0f, -h, -h, 0f, 1f, 1f, 0f, 0f)
            }
            Placement.KIND_BENT_Z_POS -> {
                emitVertex(c, m, light, colour, alpha, -h, -h, 0f, 0f, 1f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, -h, +h, 0f, 0f, 0f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, +h, +h, 0f, 1f, 0f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, +h, -h, 0f, 1f, 1f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, +h, -h, 0f, 1f, 1f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, +h, +h, 0f, 1f, 0f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, -h, +h, 0f, 0f, 0f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, -h, -h, 0f, 0f, 1f, 0f, 0f, -1f)
            }
            Placement.KIND_BENT_Z_NEG -> {
                emitVertex(c, m, light, colour, alpha, +h, -h, 0f, 0f, 1f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, +h, +h, 0f, 0f, 0f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, -h, +h, 0f, 1f, 0f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, -h, -h, 0f, 1f, 1f, 0f, 0f, -1f)
                emitVertex(c, m, light, colour, alpha, -h, -h, 0f, 1f, 1f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, -h, +h, 0f, 1f, 0f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, +h, +h, 0f, 0f, 0f, 0f, 0f, 1f)
                emitVertex(c, m, light, colour, alpha, +h, -h, 0f, 0f, 1f, 0f, 0f, 1f)
            }
            else -> Unit
        }
    }

    /**
     * Unpacks 0xRRGGBB into bytes and takes alpha separately. Each vertex runs the same call chain
     * in the same order, and the final call completes the vertex.
     */
    private fun emitVertex(
        c: VertexConsumer, m: Matrix4f, light: Int, col: Int,
        alpha: Int,
        x: Float, y: Float, z: Float, u: Float, v: Float,
        nx: Float, ny: Float, nz: Float,
    ) {
        c.m_252986_(m, x, y, z)
            .m_6122_((col shr 16) and 0xFF, (col shr 8) and 0xFF, col and 0xFF, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(nx, ny, nz)
            .m_5752_()
    }

    // ---------------------------------------------------------------------
    // Cell selection RNG

    private fun mix32(id: Int, gi: Int, gj: Int): Int {
        // Each input is multiplied by its own odd constant, then the results are xored. Three
        // xor-shift rounds and two multiplies follow to spread the bits. Int overflow wraps, and
        // .toInt() keeps the low 32 bits of hex literals too large for Int.
        var x = (id * 0x9E3779B1.toInt()) xor (gi * 0x85EBCA77.toInt()) xor (gj * 0xC2B2AE3D.toInt())
        x = x xor (x ushr 16)
        x *= 0x85EBCA6B.toInt()
        x = x xor (x ushr 13)
        x *= 0xC2B2AE35.toInt()
        x = x xor (x ushr 16)
        return x
    }

    private fun frac(hash: Int): Float {
        // Takes the top 24 bits and divides by 2^24 - 1, giving a value in [0, 1] inclusive. A
        // Float holds 24 significant bits, so the numerator converts exactly.
        return (((hash ushr 8) and 0xFFFFFF).toFloat()) / 16777215f
    }
}

/*
 * Builds simple coloured meshes: flat squares, open square columns, cubes, straight and bent
 * tubes, tapering ribbons and textured billboards. Each public method takes the current matrix
 * from the PoseStack and a consumer from the MultiBufferSource, works out corner positions in
 * local space, and passes them through quad or addVertex. Those two helpers are where colour, UV,
 * overlay, light and normal get packed into each vertex. Only drawBillboard changes the PoseStack,
 * and it brackets that change between m_85836_ and m_85849_, so the draw calls can come in any
 * order.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.cos
import kotlin.math.sin

object SpellCubeMeshes {
    /**
     * Shared texture for every mesh except drawBillboard, which is given its texture by the
     * caller.
     */
    private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")

    /**
     * A flat square of half-width [radius] in the y = 0 plane, facing +Y.
     */
    fun drawFlat(pose: PoseStack, buffers: MultiBufferSource, radius: Float, colour: Int, alpha: Int) {
        // drawFlat, drawColumn and drawRibbon always use m_110473_, the same render type that
        // drawCube and the tubes pick when translucent is true.
        val consumer = buffers.m_6299_(RenderType.m_110473_(WHITE))
        // The matrix is read once here, and addVertex applies it to every corner. Changes made to
        // the PoseStack after this line do not move this square.
        val m = pose.m_85850_().m_252922_()
        val light = LightTexture.m_109885_(15, 15)
        // quad gives the corners UVs (0,0), (1,0), (1,1), (0,1) in argument order, so (-r, 0, r)
        // gets (0,0). Example: radius 0.5 gives a 1 by 1 square centred on the origin.
        val r = radius
        // plane y = 0, normal +Y
        quad(consumer, m, light, colour, alpha,
            -r, 0f, r,
            r, 0f, r,
            r, 0f, -r,
            -r, 0f, -r,
            0f, 1f, 0f,
        )
    }

    /**
     * The four outward side walls of a square column of half-width [radius], from y = 0 up to
     * y = [height].
     */
    fun drawColumn(pose: PoseStack, buffers: MultiBufferSource, radius: Float, height: Float, colour: Int, alpha: Int) {
        // No top or bottom cap is drawn, only the four walls. Unlike drawCube, the column starts
        // at y = 0 instead of being centred.
        val consumer = buffers.m_6299_(RenderType.m_110473_(WHITE))
        val m = pose.m_85850_().m_252922_()
        val light = LightTexture.m_109885_(15, 15)
        val r = radius
        // Example: radius 1 and height 3 give a 2 by 2 footprint with walls 3 units tall.
        val h = height
        // -Z face (normal -Z)
        quad(consumer, m, light, colour, alpha,
            -r, 0f, -r,
            -r, h, -r,
            r, h, -r,
            r, 0f, -r,
            0f, 0f, -1f,
        )
        // +Z face
        quad(consumer, m, light, colour, alpha,
            r, 0f, r,
            r, h, r,
            -r, h, r,
            -r, 0f, r,
            0f, 0f, 1f,
        )
        // -X face
        quad(consumer, m, light, colour, alpha,
            -r, 0f, r,
            -r, h, r,
            -r, h, -r,
            -r, 0f, -r,
            -1f, 0f, 0f,
        )
        // +X face
        quad(consumer, m, light, colour, alpha,
            r, 0f, -r,
            r, h, -r,
            r, h, r,
            r, 0f, r,
            1f, 0f, 0f,
        )
    }

    /** A full cube of half-extent [halfExtent] centred on the origin. */
    fun drawCube(pose: PoseStack, buffers: MultiBufferSource, halfExtent: Float, colour: Int, alpha: Int, translucent: Boolean) {
        // translucent = true selects m_110473_ and false selects m_110458_. The same choice is
        // made in drawTube and drawCurvedTube.
        val consumer = buffers.m_6299_(
            if (translucent) RenderType.m_110473_(WHITE) else RenderType.m_110458_(WHITE)
        )
        val m = pose.m_85850_().m_252922_()
        val h = halfExtent
        val light = LightTexture.m_109885_(15, 15)
        // Faces in order -Z, +Z, -X, +X, -Y, +Y, matching the normals in the last three arguments.
        // Example: halfExtent 0.5 spans -0.5 to 0.5 on every axis.
        quad(consumer, m, light, colour, alpha, -h, -h, -h, -h, h, -h, h, h, -h, h, -h, -h, 0f, 0f, -1f)
        quad(consumer, m, light, colour, alpha, h, -h, h, h, h, h, -h, h, h, -h, -h, h, 0f, 0f, 1f)
        quad(consumer, m, light, colour, alpha, -h, -h, h, -h, h, h, -h, h, -h, -h, -h, -h, -1f, 0f, 0f)
        quad(consumer, m, light, colour, alpha, h, -h, -h, h, h, -h, h, h, h, h, -h, h, 1f, 0f, 0f)
        quad(consumer, m, light, colour, alpha, -h, -h, -h, h, -h, -h, h, -h, h, -h, -h, h, 0f, -1f, 0f)
        quad(consumer, m, light, colour, alpha, -h, h, h, h, h, h, h, h, -h, -h, h, -h, 0f, 1f, 0f)
    }

    /**
     * Float copy of 2π, so the ring angle maths in both tube methods stays in Float.
     */
    private const val TWO_PI = (Math.PI * 2.0).toFloat()

    /**
     * A tube running from [from] to [to], split into [segments] sections. The radius at each
     * section boundary comes from [radiusAt], given the fraction along the tube.
     */
    fun drawTube(
        pose: PoseStack, buffers: MultiBufferSource,
        from: Vector3f, to: Vector3f,
        sides: Int, segments: Int, colour: Int, alpha: Int, roll: Float, translucent: Boolean = true,
        radiusAt: (Float) -> Float,
    ) {
        // axis holds the direction of the tube and length its span. Normalising a near-zero vector
        // would give non-finite values, so such a tube draws nothing.
        val axis = Vector3f(to).sub(from)
        val length = axis.length()
        if (length < 0.0001f) return
        axis.normalize()
        // World Y serves as the reference unless the axis is within |y| ≥ 0.9 of vertical. In that
        // case X is used, so the cross product below stays well away from zero.
        val helper = if (kotlin.math.abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
        // side and up are unit vectors perpendicular to the axis and to each other. Together they
        // span the plane each ring lies in.
        val side = Vector3f(axis).cross(helper).normalize()
        val up = Vector3f(axis).cross(side).normalize()
        val consumer = buffers.m_6299_(
            if (translucent) RenderType.m_110473_(WHITE) else RenderType.m_110458_(WHITE)
        )
        // This local pose shadows the PoseStack parameter. From here on pose is the Matrix4f.
        val pose = pose.m_85850_().m_252922_()
        val light = LightTexture.m_109885_(15, 15)

        // The table has sides + 1 entries so that index + 1 stays in range for the last side. The
        // final angle is the first plus 2π, which closes the ring. Example: sides = 4, roll = 0
        // gives angles 0, π/2, π, 3π/2, 2π.
        val cosVals = FloatArray(sides + 1)
        val sinVals = FloatArray(sides + 1)
        for (side in 0..sides) {
            val a = (side.toFloat() / sides) * TWO_PI + roll
            cosVals[side] = cos(a)
            sinVals[side] = sin(a)
        }

        for (segment in 0 until segments) {
            // Example: segments = 4 gives t pairs (0, 0.25) … (0.75, 1). Each inner boundary is
            // passed to radiusAt twice, once per neighbouring section, so radiusAt must return the
            // same value for the same t or adjacent rings will not meet.
            val t0 = segment.toFloat() / segments
            val t1 = (segment + 1).toFloat() / segments
            val r0 = radiusAt(t0)
            val r1 = radiusAt(t1)
            val centre0 = lerpPoint(from, axis, length, t0)
            val centre1 = lerpPoint(from, axis, length, t1)
            for (index in 0 until sides) {
                // n0 and n1 are unit outward directions. They set the ring offsets and also serve
                // as the vertex normals.
                val n0 = ringOffset(side, up, cosVals[index], sinVals[index])
                val n1 = ringOffset(side, up, cosVals[index + 1], sinVals[index + 1])
                val a0 = Vector3f(centre0).add(Vector3f(n0).mul(r0))
                val a1 = Vector3f(centre0).add(Vector3f(n1).mul(r0))
                val b0 = Vector3f(centre1).add(Vector3f(n0).mul(r1))
                val b1 = Vector3f(centre1).add(Vector3f(n1).mul(r1))
                // u runs 0 to 1 around the circumference, and v is the fraction t along the tube.
                val u0 = index.toFloat() / sides
                val u1 = (index + 1).toFloat() / sides
                // Each quad is emitted twice, once per winding with flipped normals, so it shows
                // from both sides.
                addVertex(consumer, pose, light, colour, alpha, a0.x, a0.y, a0.z, u0, t0, n0.x, n0.y, n0.z)
                addVertex(consumer, pose, light, colour, alpha, b0.x, b0.y, b0.z, u0, t1, n0.x, n0.y, n0.z)
                addVertex(consumer, pose, light, colour, alpha, b1.x, b1.y, b1.z, u1, t1, n1.x, n1.y, n1.z)
                addVertex(consumer, pose, light, colour, alpha, a1.x, a1.y, a1.z, u1, t0, n1.x, n1.y, n1.z)
                // The second four vertices repeat the first four in reverse order (a1, b1, b0,
                // a0).
                addVertex(consumer, pose, light, colour, alpha, a1.x, a1.y, a1.z, u1, t0, -n1.x, -n1.y, -n1.z)
                addVertex(consumer, pose, light, colour, alpha, b1.x, b1.y, b1.z, u1, t1, -n1.x, -n1.y, -n1.z)
                addVertex(consumer, pose, light, colour, alpha, b0.x, b0.y, b0.z, u0, t1, -n0.x, -n0.y, -n0.z)
                addVertex(consumer, pose, light, colour, alpha, a0.x, a0.y, a0.z, u0, t0, -n0.x, -n0.y, -n0.z)
            }
        }
    }

    /**
     * from + axis · length · t. Because axis is a unit vector, t = 0 gives from and t = 1 gives
     * to.
     */
    private fun lerpPoint(from: Vector3f, axis: Vector3f, length: Float, t: Float): Vector3f =
        Vector3f(from).add(Vector3f(axis).mul(length * t))

    /**
     * The unit direction at the angle whose cosine is c and sine is s, measured in the side/up
     * plane.
     */
    private fun ringOffset(side: Vector3f, up: Vector3f, c: Float, s: Float): Vector3f =
        Vector3f(side).mul(c).add(Vector3f(up).mul(s))

    /**
     * [drawTube]'s sectioning, but along a polyline through [points]. The ring frame is
     * parallel-transported from point to point, and [radiusAt] is given the fraction of the
     * path's total length.
     */
    fun drawCurvedTube(
        pose: PoseStack, buffers: MultiBufferSource,
        points: List<Vector3f>,
        sides: Int, colour: Int, alpha: Int, roll: Float, translucent: Boolean = true,
        // Packed light per point; null draws the whole tube full bright.
        lights: IntArray? = null,
        radiusAt: (Float) -> Float,
    ) {
        // With fewer than two points there is no segment to draw.
        if (points.size < 2) return
        // Throws IllegalStateException when a lights array is given whose size differs from
        // points.
        check(lights == null || lights.size == points.size) {
            "drawCurvedTube: lights.size must equal points.size (got ${lights?.size} vs ${points.size})"
        }
        // Running arc length, with cumLen[0] left at 0. Example: points (0,0,0), (3,0,0), (3,4,0)
        // give cumLen 0, 3, 7, so their t values are 0, 3/7, 1.
        val cumLen = FloatArray(points.size)
        for (i in 1 until points.size) {
            cumLen[i] = cumLen[i - 1] + Vector3f(points[i]).sub(points[i - 1]).length()
        }
        val total = cumLen[points.size - 1]
        // A path whose points all coincide has no length to divide by, so nothing is drawn.
        if (total < 0.0001f) return
        // Tangents; interior points use the direction between their two neighbours.
        val tangents = Array(points.size) { index ->
            (when (index) {
                // Ends use one-sided differences and interior points use the central difference. A
                // tangent shorter than 1e-4 cannot be normalised, so it becomes +Y instead.
                0 -> Vector3f(points[1]).sub(points[0])
                points.size - 1 -> Vector3f(points[index]).sub(points[index - 1])
                else -> Vector3f(points[index + 1]).sub(points[index - 1])
            }).also { if (it.lengthSquared() > 1.0e-8f) it.normalize() else it.set(0f, 1f, 0f) }
        }
        // These are filled in index order by the next loop before anything reads them, which is
        // what the later !! reads depend on.
        val sidesArr = arrayOfNulls<Vector3f>(points.size)
        val upsArr = arrayOfNulls<Vector3f>(points.size)
        for (i in points.indices) {
            val axis = tangents[i]
            // The first frame is built from a reference axis in the same way as drawTube.
            val s = if (i == 0) {
                val helper = if (kotlin.math.abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
                Vector3f(axis).cross(helper).normalize()
            } else {
                // Carry last frame's side across, project it onto the new normal plane.
                val prev = sidesArr[i - 1]!!
                // Subtracting the part of prev along the new tangent leaves the nearest vector
                // perpendicular to it. This keeps consecutive rings from twisting.
                val proj = Vector3f(prev).sub(Vector3f(axis).mul(prev.dot(axis)))
                if (proj.lengthSquared() < 1.0e-6f) {
                    // Last side runs along the new tangent: start a fresh frame from a helper axis.
                    val helper = if (kotlin.math.abs(axis.y) < 0.9f) Vector3f(0f, 1f, 0f) else Vector3f(1f, 0f, 0f)
                    Vector3f(axis).cross(helper).normalize()
                } else proj.normalize()
            }
            sidesArr[i] = s
            // Only side is carried from point to point; up is rebuilt from the tangent and side at
            // every point.
            upsArr[i] = Vector3f(axis).cross(s).normalize()
        }
        val consumer = buffers.m_6299_(
            if (translucent) RenderType.m_110473_(WHITE) else RenderType.m_110458_(WHITE)
        )
        // As in drawTube, pose is the Matrix4f from here on.
        val pose = pose.m_85850_().m_252922_()
        val fullBright = LightTexture.m_109885_(15, 15)
        val cosVals = FloatArray(sides + 1)
        val sinVals = FloatArray(sides + 1)
        for (sideIndex in 0..sides) {
            val a = (sideIndex.toFloat() / sides) * TWO_PI + roll
            cosVals[sideIndex] = cos(a)
            sinVals[sideIndex] = sin(a)
        }
        // One section per consecutive pair of points, so points.size - 1 sections in total.
        for (segment in 0 until points.size - 1) {
            val side0 = sidesArr[segment]!!
            val up0 = upsArr[segment]!!
            val side1 = sidesArr[segment + 1]!!
            val up1 = upsArr[segment + 1]!!
            // Unlike drawRibbon, t follows arc length, so long and short segments get their fair
            // share of radiusAt's range.
            val t0 = cumLen[segment] / total
            val t1 = cumLen[segment + 1] / total
            val r0 = radiusAt(t0)
            val r1 = radiusAt(t1)
            val c0 = points[segment]
            val c1 = points[segment + 1]
            // Light is taken per end, so it can change along a section. A null lights array falls
            // back to the same packed value for every vertex.
            val light0 = lights?.get(segment) ?: fullBright
            val light1 = lights?.get(segment + 1) ?: fullBright
            for (index in 0 until sides) {
                // Each ring offsets by its own point's frame.
                val n0a = ringOffset(side0, up0, cosVals[index], sinVals[index])
                val n0b = ringOffset(side0, up0, cosVals[index + 1], sinVals[index + 1])
                // Each end uses its own point's frame, so a section bends to follow the tangent
                // change between the two points.
                val n1a = ringOffset(side1, up1, cosVals[index], sinVals[index])
                val n1b = ringOffset(side1, up1, cosVals[index + 1], sinVals[index + 1])
                val a0 = Vector3f(c0).add(Vector3f(n0a).mul(r0))
                val b0 = Vector3f(c0).add(Vector3f(n0b).mul(r0))
                val a1 = Vector3f(c1).add(Vector3f(n1a).mul(r1))
                val b1 = Vector3f(c1).add(Vector3f(n1b).mul(r1))
                val u0 = index.toFloat() / sides
                val u1 = (index + 1).toFloat() / sides
                // Same double-sided winding as `drawTube`.
                addVertex(consumer, pose, light0, colour, alpha, a0.x, a0.y, a0.z, u0, t0, n0a.x, n0a.y, n0a.z)
                addVertex(consumer, pose, light1, colour, alpha, a1.x, a1.y, a1.z, u0, t1, n1a.x, n1a.y, n1a.z)
                addVertex(consumer, pose, light1, colour, alpha, b1.x, b1.y, b1.z, u1, t1, n1b.x, n1b.y, n1b.z)
                addVertex(consumer, pose, light0, colour, alpha, b0.x, b0.y, b0.z, u1, t0, n0b.x, n0b.y, n0b.z)
                // The back copy reverses the order to b0, b1, a1, a0 and negates the normals.
                addVertex(consumer, pose, light0, colour, alpha, b0.x, b0.y, b0.z, u1, t0, -n0b.x, -n0b.y, -n0b.z)
                addVertex(consumer, pose, light1, colour, alpha, b1.x, b1.y, b1.z, u1, t1, -n1b.x, -n1b.y, -n1b.z)
                addVertex(consumer, pose, light1, colour, alpha, a1.x, a1.y, a1.z, u0, t1, -n1a.x, -n1a.y, -n1a.z)
                addVertex(consumer, pose, light0, colour, alpha, a0.x, a0.y, a0.z, u0, t0, -n0a.x, -n0a.y, -n0a.z)
            }
        }
    }

    /**
     * A double-sided flat ribbon through worldspace points: each segment widens perpendicular
     * to both itself and [facing]. Width and alpha taper from the head to nothing at the tail;
     * drawn full bright.
     */
    fun drawRibbon(
        pose: PoseStack, buffers: MultiBufferSource,
        points: List<Vector3f>, facing: Vector3f, headRadius: Float, colour: Int, headAlpha: Int,
    ) {
        // With fewer than two points there is no segment to draw.
        if (points.size < 2) return
        val consumer = buffers.m_6299_(RenderType.m_110473_(WHITE))
        val pose = pose.m_85850_().m_252922_()
        val light = LightTexture.m_109885_(15, 15)

        for (segment in 0 until points.size - 1) {
            // Here t follows point index, not length. Example: 5 points give t = 0, 0.25, 0.5,
            // 0.75, 1, and the last segment ends with radius 0 and alpha 0.
            val t0 = segment.toFloat() / (points.size - 1)
            val t1 = (segment + 1).toFloat() / (points.size - 1)
            val p0 = points[segment]
            val p1 = points[segment + 1]
            val dir = Vector3f(p1).sub(p0)
            // Repeated points are skipped instead of being normalised to nothing.
            if (dir.lengthSquared() < 1.0e-8f) continue
            val across = Vector3f(dir).cross(facing)
            // A segment parallel to facing has no direction to widen in and is skipped. across
            // comes from each segment alone, so at a bend the two segments meeting at a point get
            // different edges.
            if (across.lengthSquared() < 1.0e-8f) continue
            across.normalize()
            val r0 = headRadius * (1f - t0)
            val r1 = headRadius * (1f - t1)
            // Example: headAlpha 200 at t = 0.25 gives 150. coerceIn clamps any headAlpha outside
            // 0 to 255 into range.
            val a0 = ((1f - t0) * headAlpha).toInt().coerceIn(0, 255)
            val a1 = ((1f - t1) * headAlpha).toInt().coerceIn(0, 255)
            val l0 = Vector3f(p0).add(Vector3f(across).mul(r0))
            val r0p = Vector3f(p0).sub(Vector3f(across).mul(r0))
            val l1 = Vector3f(p1).add(Vector3f(across).mul(r1))
            val r1p = Vector3f(p1).sub(Vector3f(across).mul(r1))
            // u is 0 on the +across edge and 1 on the -across edge. The normal is fixed at +Y
            // whatever way the ribbon faces.
            addVertex(consumer, pose, light, colour, a0, l0.x, l0.y, l0.z, 0f, t0, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a1, l1.x, l1.y, l1.z, 0f, t1, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a1, r1p.x, r1p.y, r1p.z, 1f, t1, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a0, r0p.x, r0p.y, r0p.z, 1f, t0, 0f, 1f, 0f)
            // The back copy reverses the corner order but keeps the same +Y normal.
            addVertex(consumer, pose, light, colour, a0, r0p.x, r0p.y, r0p.z, 1f, t0, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a1, r1p.x, r1p.y, r1p.z, 1f, t1, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a1, l1.x, l1.y, l1.z, 0f, t1, 0f, 1f, 0f)
            addVertex(consumer, pose, light, colour, a0, l0.x, l0.y, l0.z, 0f, t0, 0f, 1f, 0f)
        }
    }

    /**
     * A textured square of half-width [halfSize], turned by [facing] and then rolled by [roll]
     * about its own Z axis.
     */
    fun drawBillboard(
        pose: PoseStack, buffers: MultiBufferSource, texture: ResourceLocation,
        facing: Quaternionf, halfSize: Float, colour: Int, alpha: Int, roll: Float, light: Int,
    ) {
        // A fully transparent or empty square emits nothing and leaves the PoseStack unchanged.
        if (alpha <= 0 || halfSize <= 0f) return
        val consumer = buffers.m_6299_(RenderType.m_110473_(texture))
        // Rotations below are added after this call and removed by the matching m_85849_ at the
        // end, so the caller's pose is left as it was.
        pose.m_85836_()
        pose.m_252781_(facing)
        // The roll is applied after facing, so it turns the square within its own already-rotated
        // frame.
        pose.m_252781_(Axis.f_252403_.m_252961_(roll))
        val m = pose.m_85850_().m_252922_()
        val h = halfSize
        // The square lies in the z = 0 plane with normal +Z. v is flipped so that the bottom edge
        // (y = -h) samples v = 1.
        addVertex(consumer, m, light, colour, alpha, -h, -h, 0f, 0f, 1f, 0f, 0f, 1f)
        addVertex(consumer, m, light, colour, alpha, h, -h, 0f, 1f, 1f, 0f, 0f, 1f)
        addVertex(consumer, m, light, colour, alpha, h, h, 0f, 1f, 0f, 0f, 0f, 1f)
        addVertex(consumer, m, light, colour, alpha, -h, h, 0f, 0f, 0f, 0f, 0f, 1f)
        // Must pair with the m_85836_ above; without it the caller's PoseStack would keep both
        // rotations.
        pose.m_85849_()
    }

    /**
     * Corners a to d get UVs (0,0), (1,0), (1,1), (0,1). One normal is shared by all four.
     */
    private fun quad(
        c: VertexConsumer, m: Matrix4f, light: Int, col: Int, alpha: Int,
        ax: Float, ay: Float, az: Float,
        bx: Float, by: Float, bz: Float,
        cx: Float, cy: Float, cz: Float,
        dx: Float, dy: Float, dz: Float,
        nx: Float, ny: Float, nz: Float,
    ) {
        addVertex(c, m, light, col, alpha, ax, ay, az, 0f, 0f, nx, ny, nz)
        addVertex(c, m, light, col, alpha, bx, by, bz, 1f, 0f, nx, ny, nz)
        addVertex(c, m, light, col, alpha, cx, cy, cz, 1f, 1f, nx, ny, nz)
        addVertex(c, m, light, col, alpha, dx, dy, dz, 0f, 1f, nx, ny, nz)
    }

    /**
     * Colour is split into channels from bits 16–23, 8–15 and 0–7. The top byte of col is ignored,
     * and alpha comes in separately. Example: 0x3366CC gives 51, 102, 204. The overlay value is
     * the same constant for every vertex.
     */
    private fun addVertex(
        c: VertexConsumer, m: Matrix4f, light: Int, col: Int, alpha: Int,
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
}

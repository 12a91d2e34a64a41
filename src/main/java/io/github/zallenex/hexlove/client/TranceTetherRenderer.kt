package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer

import io.github.zallenex.hexlove.Hexlove

import kotlin.jvm.JvmStatic
import kotlin.math.sqrt

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.Vec3

import org.joml.Matrix3f
import org.joml.Matrix4f

/**
 * Draws the Trance Tether's cables as textured ribbons from a mob's chest to its
 * target. Called from {@link TranceTetherWorldRender}.
 */
object TranceTetherRenderer {

    private val TEXTURE = Hexlove.id("textures/entity/trance_tether.png")

    /** Segments along the cable. */
    private const val STEPS = 24

    /** Half the cable's width, in blocks. */
    private const val RADIUS = 0.032f

    /**
     * Texture V covered by one segment, and the V offset added per tick so the
     * texture flows along the cable. Every segment takes its offset from the
     * same game time, so the whole cable advances as a unit.
     */
    private const val V_PER_STEP = 0.35f
    private const val FLOW_SPEED = 0.09f

    // The cable's gold.
    private const val RED = 0xFF
    private const val GREEN = 0xEB
    private const val BLUE = 0x14

    /** Chest height, as a fraction of the mob's height. */
    private const val CHEST_HEIGHT_FRACTION = 0.55f

    /**
     * Beyond this squared distance the cable is not drawn at all.
     */
    private const val MAX_DRAW_DISTANCE_SQR = 128f * 128f

    /**
     * Block light 15 and sky light 15, so the cable ignores the world's lighting.
     */
    private val FULL_BRIGHT = LightTexture.m_109885_(15, 15)

    /**
     * Draw one cable from [mob] to [target].
     *
     * <p>Called with the pose stack already translated to the mob's position for
     * the current frame. [origin] is that same position, handed through so the
     * offset to [target] can be worked out here.
     */
    @JvmStatic
    fun drawCable(mob: Mob, target: Vec3, origin: Vec3, poseStack: PoseStack, buffers: MultiBufferSource) {
        // Chest height is measured from the mob's feet, but laid out from its own
        // position.
        val chestHeight = mob.m_20206_() * CHEST_HEIGHT_FRACTION

        val dx = (target.f_82479_ - origin.f_82479_).toFloat()
        // The cable starts at the chest, not at origin, so the chest height is taken off the
        // vertical offset.
        val dy = (target.f_82480_ - origin.f_82480_ - chestHeight).toFloat()
        val dz = (target.f_82481_ - origin.f_82481_).toFloat()

        // Compared squared to avoid a square root, so the cutoff is 128 blocks from the chest. The
        // return comes before the push, so the pose stack stays balanced.
        if (dx * dx + dy * dy + dz * dz > MAX_DRAW_DISTANCE_SQR) return

        // Drawn from the chest, so translate up to it. The arc after this point
        // is relative to here.
        poseStack.m_85836_()
        poseStack.m_85837_(0.0, chestHeight.toDouble(), 0.0)

        val vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE))
        val pose = poseStack.m_85850_()
        val matrix = pose.m_252922_()
        val normalMatrix = pose.m_252943_()

        // Horizontal direction perpendicular to the cable, for the flat ribbon.
        val horizontalLen = sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        val upX: Float
        val upZ: Float
        // This guard keeps a target straight above or below from dividing by zero; the ribbon then
        // widens along x.
        if (horizontalLen < 1e-4f) {
            upX = 1f; upZ = 0f  // degenerate - target straight above or below
        } else {
            // This is (dx, dz) turned a quarter turn. For a cable along +x it gives (0, 1),
            // pointing along +z.
            upX = -dz / horizontalLen
            upZ = dx / horizontalLen
        }

        // The cable flows: each vertex's V is offset by how far along the cable
        // it is plus the current game time. Taking the time modulo 256 keeps
        // the float small.
        val level = Minecraft.m_91087_().f_91073_
        val gameTime = (level?.m_46467_() ?: 0L)
        val partialTick = Minecraft.m_91087_().m_91296_()
        // gameTime % 256 plus partialTick lies in [0, 257), so flow stays below about 23.1, and it
        // wraps every 256 ticks.
        val flow = (((gameTime % 256) + partialTick) * FLOW_SPEED).toFloat()

        // Two crossed ribbons per segment, so the cable has width from any angle.
        var prev = pointAt(dx, dy, dz, 0)

        for (i in 1..STEPS) {
            val cur = pointAt(dx, dy, dz, i)
            // Segment i covers V from flow+(i-1)*0.35 to flow+i*0.35, so the whole cable spans 24
            // * 0.35 = 8.4 in V.
            val v0 = flow + (i - 1) * V_PER_STEP
            val v1 = flow + i * V_PER_STEP

            // The flat ribbon, widened sideways.
            quad(
                vc, matrix, normalMatrix, prev, cur, RADIUS * upX, 0f, RADIUS * upZ, v0, v1, 0f, 1f, 0f,
            )

            // The same segment turned edge on, widened vertically.
            quad(
                vc, matrix, normalMatrix, prev, cur, 0f, RADIUS, 0f, v0, v1, upX, 0f, upZ,
            )

            prev = cur
        }

        // This pop matches the push at the chest translation, leaving the caller's stack as it
        // came in.
        poseStack.m_85849_()
    }

    /**
     * A point along the cable, from the chest (step 0) to the target
     * (step [STEPS]).
     *
     * <p>The height follows a quadratic, so the cable sags below the straight
     * line like a hanging rope while still meeting both ends exactly.
     */
    private fun pointAt(dx: Float, dy: Float, dz: Float, i: Int): FloatArray {
        val t = i.toFloat() / STEPS
        // Both branches give 0 at t=0 and dy at t=1. At t=0.5 an upward cable has risen 0.25*dy
        // and a downward one has dropped 0.75*dy, so each sits below the straight midpoint at
        // 0.5*dy. With dy of 0 there is no sag at all.
        val lift = if (dy > 0f) dy * t * t else dy - dy * (1 - t) * (1 - t)
        return floatArrayOf(dx * t, lift, dz * t)
    }

    private fun quad(
        vc: VertexConsumer,
        matrix: Matrix4f,
        normalMatrix: Matrix3f,
        p0: FloatArray,
        p1: FloatArray,
        normalX: Float,
        normalY: Float,
        normalZ: Float,
        v0: Float,
        v1: Float,
        facingX: Float,
        facingY: Float,
        facingZ: Float,
    ) {
        // The corners run p0, p1 on the negative side with U 0, then p1, p0 on the positive side
        // with U 1.
        vertex(vc, matrix, normalMatrix, p0, -normalX, -normalY, -normalZ, 0f, v0, facingX, facingY, facingZ)
        vertex(vc, matrix, normalMatrix, p1, -normalX, -normalY, -normalZ, 0f, v1, facingX, facingY, facingZ)
        vertex(vc, matrix, normalMatrix, p1, normalX, normalY, normalZ, 1f, v1, facingX, facingY, facingZ)
        vertex(vc, matrix, normalMatrix, p0, normalX, normalY, normalZ, 1f, v0, facingX, facingY, facingZ)
    }

    private fun vertex(
        vc: VertexConsumer,
        matrix: Matrix4f,
        normalMatrix: Matrix3f,
        point: FloatArray,
        normalX: Float,
        normalY: Float,
        normalZ: Float,
        u: Float,
        v: Float,
        facingX: Float,
        facingY: Float,
        facingZ: Float,
    ) {
        // The width offset is added before the pose matrix is applied. The facing vector is passed
        // as the normal, not the width offset.
        vc.m_252986_(matrix, point[0] + normalX, point[1] + normalY, point[2] + normalZ)
            .m_6122_(RED, GREEN, BLUE, 0xFF)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(FULL_BRIGHT)
            .m_252939_(normalMatrix, facingX, facingY, facingZ)
            .m_5752_()
    }
}

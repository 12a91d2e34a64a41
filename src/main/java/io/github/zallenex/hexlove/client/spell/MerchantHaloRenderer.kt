/*
 * Draws emerald halos, and crystals breaking apart, around players for every frame, using counts
 * and fading entries read from ClientMerchantDiscount. render walks the level's entities and skips
 * any that are not players or that have neither stacks nor fading crystals. It moves the pose to
 * the player's head relative to the camera, then calls drawHalos for live crystals and drawFading
 * for removed ones. All motion is computed from the game clock and per-player seeds, so no
 * animation state is kept here. slotPosition is shared by the live rings and the shatter code, so
 * a breaking crystal starts where its slot stood at its start tick.
 */
package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import io.github.zallenex.hexlove.client.ClientMerchantDiscount

import io.github.zallenex.hexlove.registry.HexloveItems

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

import org.joml.Vector3f

/**
 * Merchant-discount halos drawn around every player that holds discount stacks.
 *
 * Emerald items fill up to two rings of six slots above the head, small merchant sparkle
 * items hang in the gaps between adjacent emeralds, and every [ARC_INTERVAL_TICKS] ticks a
 * short lightning arc jumps between two neighbouring emeralds of a ring. Past 12 stacks two
 * more emeralds orbit the body. Crystals being removed drop and shrink, then break into
 * cube fragments.
 *
 * Everything is drawn relative to the camera, with the pose translated to each player's head.
 */
object MerchantHaloRenderer {

    /**
     * The first ring is smaller and lower; the second is wider and sits higher above the head
     * point.
     */
    private const val HALO1_RADIUS = 0.55f
    private const val HALO1_HEIGHT_OFFSET = 0.28f
    private const val HALO2_RADIUS = 0.82f
    private const val HALO2_HEIGHT_OFFSET = 0.62f
    private const val EMERALD_SCALE = 0.42f
    private const val SPARKLE_SCALE = 0.22f
    private const val BODY_ORBIT_SCALE = 0.55f
    private const val BODY_ORBIT_RADIUS = 0.95f
    /**
     * Ticks per full turn. For example, ring one at time 45 has spun 45 / 90 * 2π = π, which is
     * half a revolution.
     */
    private const val BODY_ORBIT_TICKS_PER_REV = 140f
    private const val SPIN_TICKS_PER_REV = 90f

    /**
     * An arc shows only during the first 5 ticks of each 22-tick window. At time 47 the window is
     * 2, the time inside it is 3, and arcT is 0.6.
     */
    private const val ARC_INTERVAL_TICKS = 22
    private const val ARC_LIFE_TICKS = 5

    private const val EMERALD_CORE = 0x24E070
    private const val EMERALD_LIGHT = 0xB6FFD8
    private const val ARC_COLOUR = 0xE8FFF0
    private const val FRAGMENT_HALF = 0.055f // draw-mesh cube half-extent for shatter shards
    /**
     * Variants are taken modulo this count, then clamped to SPARKLE_STACKS in drawSparkleItem.
     */
    private const val SPARKLE_VARIANT_COUNT = 4

    /** Lazily-built stack for the emerald item. */
    private val EMERALD_STACK: ItemStack by lazy { ItemStack(Items.f_42616_) }

    /** One stack per registered merchant sparkle item, indexed by sparkle variant. */
    private val SPARKLE_STACKS: List<ItemStack> by lazy {
        // Built on first access, one stack per MERCHANT_SPARKLES entry in list order, so variant n
        // picks the n-th sparkle.
        HexloveItems.MERCHANT_SPARKLES.map { ItemStack(it.value) }
    }

    /**
     * JvmStatic lets Java callers invoke render directly on the object.
     */
    @JvmStatic
    fun render(poseStack: PoseStack, buffers: MultiBufferSource, camera: Camera) {
        val minecraft = Minecraft.m_91087_()
        val level = minecraft.f_91073_ ?: return
        val partialTick = minecraft.m_91296_()
        val cameraPos = camera.m_90583_()
        // Adding partialTick to the level counter gives a continuous clock, so spins and bobs move
        // smoothly between ticks. gameTick keeps the whole-tick value for the fadingFor lookup.
        val time = level.m_46467_().toDouble() + partialTick
        val gameTick = level.m_46467_()

        for (entity in level.m_104735_()) {
            val player = entity as? Player ?: continue
            // Both lookups are keyed by the entity id, which also serves as the per-player seed
            // below.
            val stacks = ClientMerchantDiscount.stacks(player.m_19879_())
            val fading = ClientMerchantDiscount.fadingFor(player.m_19879_(), gameTick)
            if (stacks <= 0 && fading.isEmpty()) continue

            val pos = player.m_20318_(partialTick)
            val bbHeight = player.m_20206_().toDouble()
            // Offsets below are measured from the top of the player's bounding box, taken at
            // partialTick.
            val headY = pos.f_82480_ + bbHeight

            poseStack.m_85836_()
            // Subtracting the camera position turns world coordinates into camera-relative ones,
            // so the halo math works in a frame centred on the head.
            poseStack.m_85837_(
                pos.f_82479_ - cameraPos.f_82479_,
                headY - cameraPos.f_82480_,
                pos.f_82481_ - cameraPos.f_82481_,
            )
            // bbHeight is passed down so the body orbit can drop to mid-body.
            if (stacks > 0) drawHalos(poseStack, buffers, stacks, time, player.m_19879_(), bbHeight)
            if (fading.isNotEmpty()) drawFading(poseStack, buffers, fading, time)
            poseStack.m_85849_()
        }
    }

    private fun drawHalos(
        pose: PoseStack,
        buffers: MultiBufferSource,
        stacks: Int,
        time: Double,
        seed: Int,
        bbHeight: Double,
    ) {
        // Stacks fill ring one first. For example, 9 stacks gives 6 and 3, 4 stacks gives 4 and 0,
        // and 20 stacks gives 6 and 6 plus the body orbit.
        val first = stacks.coerceAtMost(6)
        val second = (stacks - 6).coerceIn(0, 6)
        drawRing(pose, buffers, first, 6, HALO1_RADIUS, HALO1_HEIGHT_OFFSET, time, 1f, seed, 0)
        if (second > 0) {
            // The second ring turns the opposite way at 0.8 times the speed.
            drawRing(pose, buffers, second, 6, HALO2_RADIUS, HALO2_HEIGHT_OFFSET, time, -0.8f, seed, 1)
        }
        if (stacks > 12) drawBodyOrbit(pose, buffers, time, seed, bbHeight)
    }

    /** Deterministic slot position for a ringed crystal at [time] — also used for shatter origins. */
    private fun slotPosition(
        slotIndex: Int,
        slots: Int,
        radius: Float,
        heightOffset: Float,
        time: Double,
        spinDir: Float,
        ringId: Int,
        includeWobble: Boolean,
    ): Vector3f {
        val spin = (time.toFloat() / SPIN_TICKS_PER_REV) * spinDir * 6.2831855f
        val step = 6.2831855f / slots
        val a = spin + slotIndex * step
        // Wobble is left out for shatter origins, so a breaking crystal starts on the smooth ring
        // path.
        val wobbleY = if (includeWobble) {
            sin(time.toFloat() * 0.05f + slotIndex + ringId) * 0.03f
        } else 0f
        // Slot 0 sits at angle spin. For example, with 6 slots at time 0, slot 2 is at angle
        // 2.094, giving x = -0.275 and z = 0.476 on radius 0.55.
        return Vector3f(cos(a) * radius, heightOffset + wobbleY, sin(a) * radius)
    }

    /** One ring: emerald items in the first [active] of [slots] slots, plus sparkles and a periodic lightning arc. */
    private fun drawRing(
        pose: PoseStack,
        buffers: MultiBufferSource,
        active: Int,
        slots: Int,
        radius: Float,
        heightOffset: Float,
        time: Double,
        spinDir: Float,
        seed: Int,
        ringId: Int,
    ) {
        if (active <= 0) return
        // Each emerald turns with half the ring's spin plus a per-slot offset.
        val spin = (time.toFloat() / SPIN_TICKS_PER_REV) * spinDir * 6.2831855f
        // Every slot position is computed, even unused ones, but only the first active entries are
        // drawn or arced between.
        val slotPos = Array(slots) { i ->
            slotPosition(i, slots, radius, heightOffset, time, spinDir, ringId, true)
        }

        for (i in 0 until active) {
            val p = slotPos[i]
            pose.m_85836_()
            pose.m_85837_(p.x.toDouble(), p.y.toDouble(), p.z.toDouble())
            val yawOut = atan2(p.z, p.x)
            // Each crystal faces outward along its radius, turned further by half the ring spin
            // plus its index.
            pose.m_252781_(Axis.f_252436_.m_252961_(yawOut + spin * 0.5f + i))
            pose.m_252781_(Axis.f_252529_.m_252961_(0.35f + sin(time.toFloat() * 0.09f + i) * 0.15f))
            pose.m_85841_(EMERALD_SCALE, EMERALD_SCALE, EMERALD_SCALE)
            drawEmeraldItem(pose, buffers)
            pose.m_85849_()
        }

        drawSparkles(pose, buffers, slotPos, active, time, ringId, seed)

        if (active < 2) return
        // The arc endpoints depend only on the window index, so one pair stays fixed for the whole
        // 5-tick flash.
        val windowIndex = (time / ARC_INTERVAL_TICKS).toInt()
        val timeInWindow = time - windowIndex * ARC_INTERVAL_TICKS
        if (timeInWindow > ARC_LIFE_TICKS) return
        val arcT = (timeInWindow / ARC_LIFE_TICKS).toFloat().coerceIn(0f, 1f)
        // Masking with Int.MAX_VALUE clears the sign bit, so the modulo never goes negative if the
        // seed is negative or the sum overflows.
        val fromIdx = ((windowIndex * 31 + seed * 17 + ringId * 7) and Int.MAX_VALUE) % active
        // This wraps to 0, so with 6 active crystals slot 5 arcs to slot 0.
        val toIdx = (fromIdx + 1) % active
        drawArc(pose, buffers, slotPos[fromIdx], slotPos[toIdx], arcT, seed + windowIndex + ringId)
    }

    /** Sparkle accents in the angular gaps between adjacent crystals, bobbing in place. */
    private fun drawSparkles(
        pose: PoseStack,
        buffers: MultiBufferSource,
        slotPos: Array<Vector3f>,
        active: Int,
        time: Double,
        ringId: Int,
        seed: Int,
    ) {
        if (active < 2) return
        // Sparkles sit only between consecutive active slots, never between the last and the
        // first, so 6 crystals get 5 sparkles.
        for (i in 0 until active - 1) {
            val a = slotPos[i]
            val b = slotPos[i + 1]
            val mx = (a.x + b.x) * 0.5f
            val mz = (a.z + b.z) * 0.5f
            val my = (a.y + b.y) * 0.5f
            val phase = i * 1.37f + ringId * 0.7f + seed * 0.011f
            val bobY = sin(time.toFloat() * 0.14f + phase) * 0.06f
            // The breath factor swings between 0.85 and 1.15 of SPARKLE_SCALE.
            val breath = 0.85f + 0.3f * (0.5f + 0.5f * sin(time.toFloat() * 0.17f + phase))
            // Each sparkle keeps a fixed variant because the result depends only on index, ring
            // and seed.
            val variant = ((i * 3 + ringId + seed) and Int.MAX_VALUE) % SPARKLE_VARIANT_COUNT

            pose.m_85836_()
            pose.m_85837_(mx.toDouble(), (my + bobY).toDouble(), mz.toDouble())
            pose.m_252781_(Axis.f_252436_.m_252961_(time.toFloat() * 0.12f + phase))
            pose.m_252781_(Axis.f_252529_.m_252961_(time.toFloat() * 0.07f + phase * 0.5f))
            pose.m_85841_(SPARKLE_SCALE * breath, SPARKLE_SCALE * breath, SPARKLE_SCALE * breath)
            drawSparkleItem(pose, buffers, variant)
            pose.m_85849_()
        }
    }

    private fun drawSparkleItem(pose: PoseStack, buffers: MultiBufferSource, variant: Int) {
        val minecraft = Minecraft.m_91087_()
        val stack = SPARKLE_STACKS[variant.coerceIn(0, SPARKLE_STACKS.lastIndex)]
        minecraft.m_91291_().m_269128_(
            stack,
            ItemDisplayContext.GROUND,
            LightTexture.m_109885_(15, 15),
            OverlayTexture.f_118083_,
            pose,
            buffers,
            minecraft.f_91073_,
            0,
        )
    }

    /** Past 12 stacks: two emeralds orbiting the body at mid height. */
    private fun drawBodyOrbit(pose: PoseStack, buffers: MultiBufferSource, time: Double, seed: Int, bbHeight: Double) {
        val spin = (time.toFloat() / BODY_ORBIT_TICKS_PER_REV) * 6.2831855f
        // Half the box height below the head point puts this at mid-body, with a ±0.04 bob offset
        // by the seed.
        val y = (-bbHeight * 0.5f).toFloat() + sin(time.toFloat() * 0.05f + seed) * 0.04f
        for (i in 0 until 2) {
            // The two emeralds sit π apart, on opposite sides of the body, and take 140 ticks per
            // lap.
            val ang = spin + i * 3.1415927f
            val x = cos(ang) * BODY_ORBIT_RADIUS
            val z = sin(ang) * BODY_ORBIT_RADIUS
            pose.m_85836_()
            pose.m_85837_(x.toDouble(), y.toDouble(), z.toDouble())
            val yawOut = atan2(z, x)
            pose.m_252781_(Axis.f_252436_.m_252961_(yawOut + spin * 0.6f + i))
            pose.m_252781_(Axis.f_252529_.m_252961_(0.42f + sin(time.toFloat() * 0.11f + i * 3f) * 0.18f))
            pose.m_85841_(BODY_ORBIT_SCALE, BODY_ORBIT_SCALE, BODY_ORBIT_SCALE)
            drawEmeraldItem(pose, buffers)
            pose.m_85849_()
        }
    }

    private fun drawEmeraldItem(pose: PoseStack, buffers: MultiBufferSource) {
        val minecraft = Minecraft.m_91087_()
        minecraft.m_91291_().m_269128_(
            EMERALD_STACK,
            ItemDisplayContext.GROUND,
            LightTexture.m_109885_(15, 15),
            OverlayTexture.f_118083_,
            pose,
            buffers,
            minecraft.f_91073_,
            0,
        )
    }

    /**
     * Advancement shatter: the real item drops and shrinks in place over the first phase,
     * then from 45% onward it breaks into [SpellCubeMeshes] fragment cubes that spread out
     * from the slot under their own gravity while fading.
     */
    private fun drawFading(
        pose: PoseStack,
        buffers: MultiBufferSource,
        entries: List<ClientMerchantDiscount.FadingCrystal>,
        time: Double,
    ) {
        for (entry in entries) {
            // Any ringId other than 0 is treated as the second ring.
            val (radius, height, spinDir) = if (entry.ringId == 0) {
                Triple(HALO1_RADIUS, HALO1_HEIGHT_OFFSET, 1f)
            } else {
                Triple(HALO2_RADIUS, HALO2_HEIGHT_OFFSET, -0.8f)
            }
            // The origin is evaluated at the entry's start tick without wobble, so it stays fixed
            // while the crystal breaks.
            val start = slotPosition(entry.slotIndex, entry.slots, radius, height, entry.startTick.toDouble(), spinDir, entry.ringId, false)
            val ageTicks = time - entry.startTick
            // The shatter lasts 22 ticks. For example, age 11 gives t = 0.5, which is past the
            // 0.45 split (about 9.9 ticks) and so draws fragments. After 22 ticks t stays at 1,
            // the fully faded state.
            val t = (ageTicks / 22.0).coerceIn(0.0, 1.0).toFloat()

            if (t < 0.45f) drawFadingWhole(pose, buffers, start, t, entry)
            else drawFadingFragments(pose, buffers, start, t, entry)
        }
    }

    private fun drawFadingWhole(pose: PoseStack, buffers: MultiBufferSource, start: Vector3f, t: Float, entry: ClientMerchantDiscount.FadingCrystal) {
        // For example, at t = 0.4 the drop is 0.052 plus 0.016, and the scale is 0.42 * 0.86 =
        // 0.361.
        val gravity = -0.5f * t * t * 0.65f
        // This hash gives a value in [-0.5, 0.5] that depends only on slot, ring and k, so the
        // drift is the same every frame.
        fun jitter(k: Int): Float = ((((entry.slotIndex * 73856093) xor (entry.ringId * 19349663) xor k) and 0xFFFF) / 65535f) - 0.5f
        val x = start.x + jitter(1) * 0.05f * t
        val y = start.y + gravity - 0.04f * t
        val z = start.z + jitter(2) * 0.05f * t
        val scale = EMERALD_SCALE * (1f - t * 0.35f)
        pose.m_85836_()
        pose.m_85837_(x.toDouble(), y.toDouble(), z.toDouble())
        pose.m_252781_(Axis.f_252436_.m_252961_(t * 6f + entry.slotIndex))
        pose.m_252781_(Axis.f_252529_.m_252961_(0.35f + sin(t * 12f) * 0.25f))
        pose.m_85841_(scale, scale, scale)
        drawEmeraldItem(pose, buffers)
        pose.m_85849_()
    }

    private fun drawFadingFragments(pose: PoseStack, buffers: MultiBufferSource, start: Vector3f, t: Float, entry: ClientMerchantDiscount.FadingCrystal) {
        // For example, t = 0.725 gives frac 0.5.
        val frac = ((t - 0.45f) / 0.55f).coerceIn(0f, 1f) // 0 at blast, 1 at dissolved
        val gravity = -0.5f * t * t * 0.9f
        // Only the horizontal direction counts. A start on the vertical axis has no direction, so
        // it falls back to +x rather than normalizing a zero vector.
        val outward = Vector3f(start.x, 0f, start.z).let { if (it.lengthSquared() < 1e-6f) Vector3f(1f, 0f, 0f) else it.normalize() }
        // Alpha falls linearly from 220 at the break to 0 when frac reaches 1.
        val alpha = ((1f - frac) * 220f).toInt().coerceIn(0, 255)
        val fragScale = FRAGMENT_HALF * (1f - frac * 0.4f)
        for (i in 0 until 5) {
            // Mixing i * 31 into the hash gives each of the five fragments its own offsets and
            // spin.
            fun jitter(k: Int): Float = ((((entry.slotIndex + i * 31) xor (entry.ringId * 19349663) xor k) and 0xFFFF) / 65535f) - 0.5f
            // Even fragments fly outward up to 0.35; odd ones move inward by 0.6 of that, so the
            // pieces spread both ways.
            val spreadDir = if (i % 2 == 0) 1f else -0.6f
            val fx = start.x + outward.x * spreadDir * frac * 0.35f + jitter(1) * 0.12f
            val fy = start.y + gravity + jitter(2) * 0.06f * frac
            val fz = start.z + outward.z * spreadDir * frac * 0.35f + jitter(3) * 0.12f
            val yaw = jitter(4) * 6f + t * 8f
            val pitch = jitter(5) * 6f + t * 6f
            pose.m_85836_()
            pose.m_85837_(fx.toDouble(), fy.toDouble(), fz.toDouble())
            pose.m_252781_(Axis.f_252436_.m_252961_(yaw))
            pose.m_252781_(Axis.f_252529_.m_252961_(pitch))
            // A dark core cube is drawn with a smaller light cube at 0.9 of its alpha inside it.
            SpellCubeMeshes.drawCube(pose, buffers, fragScale, EMERALD_CORE, alpha, true)
            SpellCubeMeshes.drawCube(pose, buffers, fragScale * 0.6f, EMERALD_LIGHT, (alpha * 0.9f).toInt().coerceIn(0, 255), false)
            pose.m_85849_()
        }
    }

    /**
     * A discontinuous lightning arc between two crystals: a little zigzag polyline rides the
     * straight line between the endpoints, flashes bright, then fades out — a fresh zigzag is
     * dealt each window (lightning re-forms rather than sliding).
     */
    private fun drawArc(
        pose: PoseStack,
        buffers: MultiBufferSource,
        from: Vector3f,
        to: Vector3f,
        t: Float,
        seed: Int,
    ) {
        val axis = Vector3f(to).sub(from)
        val len = axis.length()
        // Crystals at the same point give no direction, so nothing is drawn.
        if (len < 0.0001f) return
        axis.mul(1f / len)
        val perp = Vector3f(-axis.z, 0f, axis.x) // zigzag plane: horizontal, perpendicular to the arc
        // The seed includes windowIndex, so the zigzag changes each window but holds still during
        // a flash.
        fun jitter(k: Int): Float = ((((k * 73856093) xor (seed * 19349663)) and 0xFFFF) / 65535f) - 0.5f

        // Four segments give five points. The endpoints stay on the crystals, and each of the
        // three inner points shifts sideways by up to ±0.125 of the length and vertically by up to
        // ±0.03.
        val segments = 4
        val pts = ArrayList<Vector3f>(segments + 1)
        pts.add(from)
        for (i in 1 until segments) {
            val frac = i / segments.toFloat()
            val mid = Vector3f(from).lerp(to, frac)
            val amp = jitter(i) * len * 0.25f
            mid.add(Vector3f(perp).mul(amp))
            mid.y += jitter(i + 91) * 0.06f
            pts.add(mid)
        }
        pts.add(to)

        // At t = 0 the tube is 0.0192 thick at alpha 220; at t = 1 it is 0.012 at alpha 0.
        val alpha = ((1f - t) * 220f).toInt().coerceIn(0, 255)
        SpellCubeMeshes.drawCurvedTube(pose, buffers, pts, 3, ARC_COLOUR, alpha, 0f) { s ->
            // Thicker while the flash is fresh, thinning as it fades.
            0.012f * (1f + (1f - t) * 0.6f)
        }
    }
}

package io.github.zallenex.hexlove.client.spell

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.entity.spell.SpellMarkEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import org.joml.Vector3f

/**
 * Draws the thrown spell mark.
 *
 * While hunting it shows two counter-rotating dashed rings, four fangs, a
 * spinning core cube, an input-timer ring and one arrow per remaining charge.
 * Once shattered, the pieces break apart, tumble and fall.
 *
 * Coordinates are relative to the entity's position.
 */
class SpellMarkRenderer(context: EntityRendererProvider.Context) :
    EntityRenderer<SpellMarkEntity>(context) {

    override fun m_5478_(entity: SpellMarkEntity): ResourceLocation = WHITE

    override fun m_7392_(
        entity: SpellMarkEntity,
        yaw: Float,
        partialTick: Float,
        pose: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int
    ) {
        // Adding the partial tick makes t a fractional tick count, so motion is smooth between
        // game ticks.
        val t = entity.f_19797_ + partialTick
        val shatterStart = entity.shatterAt

        val seed = entity.m_19879_()
        // Clamped to at least 1 so a zero or negative lifeTicks can't divide by zero below.
        val life = entity.lifeTicks.coerceAtLeast(1)
        // Turn the input-timer into a fill ratio. While hunting it is live;
        // once shattered it stays at the value of the shatter tick.
        val timerT = (if (shatterStart >= 0) shatterStart.toFloat() else t) / life

        pose.m_85836_()
        if (shatterStart >= 0) {
            // The break runs for 18 ticks. sp is held at 1 after that, where drawShatter's fade
            // reaches zero and nothing is drawn.
            val sp = ((t - shatterStart) / 18).coerceIn(0f, 1f)
            pose.m_85837_(0.0, 0.55, 0.0)
            drawShatter(pose, buffers, sp, entity.shatterStruck, timerT.coerceIn(0f, 1f), seed)
        } else {
            // Bob of ±0.05 blocks, with a period of about 57 ticks (2π / 0.11).
            val bob = Mth.m_14031_(t * 0.11f) * 0.05f
            pose.m_85837_(0.0, (0.55f + bob).toDouble(), 0.0)
            val lifeT = timerT.coerceIn(0f, 1f)
            drawHunt(pose, buffers, entity, t, lifeT)
        }
        pose.m_85849_()
        // Called after the pop, so the base renderer works from the entity's origin and not from
        // the raised pose.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight)
    }

    private fun drawHunt(ps: PoseStack, b: MultiBufferSource, entity: SpellMarkEntity, t: Float, lifeT: Float) {
        // While a charge is being spent the rings flare and then ease back.
        val spend = spentProgress(entity, t)
        // settle is 1 at the start of a spend and 0 at its end. Squaring it makes the flare drop
        // off quickly: the outer ring starts at radius 0.72 and eases back to 0.62.
        val settle = if (spend < 0f) 0f else 1f - spend
        val landing = settle * settle

        // Rings: a slower outer ring and a faster counter-spinning inner ring.
        drawRing(ps, b, 0.62f + landing * 0.10f, 0.035f, t * 1.6f, RING, 190)
        drawRing(ps, b, 0.40f, 0.028f + landing * 0.012f, -t * 3.4f, CORE, 230)

        // Four fangs between the rings.
        drawFangs(ps, b, t)

        drawTimerRing(ps, b, lifeT, t, 255)
        drawCounter(ps, b, entity, t, spend)

        // Core: a spinning tilted cube under an additive shell.
        ps.m_85836_()
        // abs(sin) keeps the core's offset at or below -0.16, so it bounces downward and never
        // rises above that height.
        ps.m_85837_(0.0, (-0.16f - Mth.m_14154_(Mth.m_14031_(t * 0.16f)) * 0.06f).toDouble(), 0.0)
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 4f))
        // The two 45° tilts stand the cube on a corner before it spins.
        ps.m_252781_(Axis.f_252529_.m_252977_(45f))
        ps.m_252781_(Axis.f_252403_.m_252977_(45f))
        val inner = 0.085f
        SpellCubeMeshes.drawCube(ps, b, inner, CORE, 255, false)   // opaque inner
        SpellCubeMeshes.drawCube(ps, b, 0.14f, RING, 90, true) // faint additive shell
        ps.m_85849_()
    }

    /**
     * A ring of flat chips spun by [spin].
     * Alternates segments to read as bars rather than a smooth tube.
     */
    private fun drawRing(
        ps: PoseStack,
        b: MultiBufferSource,
        radius: Float,
        thickness: Float,
        spin: Float,
        color: Int,
        alpha: Int
    ) {
        // Only the even segments are drawn, giving 8 bars that each cover 1/16 of a turn.
        val segs = 16
        val base = Math.toRadians(spin.toDouble()).toFloat()
        for (i in 0 until segs) {
            if (i % 2 == 1) continue // alternate gaps so it reads as bars
            val a0 = base + (i.toFloat() / segs) * TAU
            val a1 = base + ((i + 1).toFloat() / segs) * TAU
            val p0 = Vector3f(Mth.m_14089_(a0) * radius, 0f, Mth.m_14031_(a0) * radius)
            val p1 = Vector3f(Mth.m_14089_(a1) * radius, 0f, Mth.m_14031_(a1) * radius)
            SpellCubeMeshes.drawTube(ps, b, p0, p1, 4, 1, color, alpha, 0f) { thickness }
        }
    }

    /** Four tapered fangs a quarter-turn apart, each reaching inward and down. */
    private fun drawFangs(ps: PoseStack, b: MultiBufferSource, t: Float) {
        // The inner end of every fang moves in and out on a shared phase, so the fangs appear to bite.
        val flex = 0.5f + 0.5f * Mth.m_14031_(t * 0.09f)
        val n = 4
        for (i in 0 until n) {
            ps.m_85836_()
            ps.m_252781_(Axis.f_252436_.m_252977_(t * 1.6f + 90f * i))
            val outer = Vector3f(0.52f, 0.1f, 0f)
            val inner = Vector3f(0.20f + 0.06f * flex, -0.14f, 0f)
            SpellCubeMeshes.drawTube(ps, b, outer, inner, 4, 3, CORE, 235, 0f) { tt -> 0.045f * (1f - tt * 0.75f) }
            ps.m_85849_()
        }
    }

    // The input-timer ring: segments fill clockwise from the top as the timer runs, the ring
    // sinks and shifts from red to white as it fills, pulses near the end, and a small
    // spinning cube marks the head of the fill.
    private fun drawTimerRing(ps: PoseStack, b: MultiBufferSource, progress: Float, t: Float, alpha: Int) {
        if (progress <= 0.004f || alpha <= 2) return
        // The ring sinks from TIMER_TOP (0.4) when empty to TIMER_BOTTOM (-0.02) when full.
        val drop = TIMER_TOP - (TIMER_TOP - TIMER_BOTTOM) * progress
        // Above 86% fill the radius swells and shrinks by up to 10%.
        val pulse = if (progress > 0.86f) 1f + 0.1f * Mth.m_14031_(t * 1.3f) else 1f
        val radius = TIMER_RADIUS * pulse
        val ringColor = mixRgb(TIMER_EARLY, TIMER_LATE, progress)
        val lit = progress * TIMER_SEGMENTS
        ps.m_85836_()
        ps.m_85837_(0.0, drop.toDouble(), 0.0)
        for (j in 0 until TIMER_SEGMENTS) {
            // For example, progress 0.51 gives lit 12.24: segments 0 to 11 are full and segment 12
            // covers 0.24 of its arc. cover never rises with j, so the break ends the loop at the
            // first empty segment.
            val cover = (lit - j).coerceIn(0f, 1f)
            if (cover <= 0.01f) break
            val a0 = -HALF_PI + (j / TIMER_SEGMENTS.toFloat()) * TAU
            val a1 = -HALF_PI + ((j + cover) / TIMER_SEGMENTS.toFloat()) * TAU
            val p0 = Vector3f(Mth.m_14089_(a0) * radius, 0f, Mth.m_14031_(a0) * radius)
            val p1 = Vector3f(Mth.m_14089_(a1) * radius, 0f, Mth.m_14031_(a1) * radius)
            SpellCubeMeshes.drawTube(ps, b, p0, p1, 4, 1, ringColor, alpha, 0f) { TIMER_THICKNESS }
        }
        // Uses the same angle formula as the fill, so the head cube sits on the fill's leading
        // edge.
        val head = -HALF_PI + progress * TAU
        ps.m_85836_()
        ps.m_85837_((Mth.m_14089_(head) * radius).toDouble(), 0.0, (Mth.m_14031_(head) * radius).toDouble())
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 7f))
        SpellCubeMeshes.drawCube(ps, b, 0.051f, ringColor, alpha, false)
        ps.m_85849_()
        ps.m_85849_()
    }

    /** Progress 0..1 through the spend animation, or -1 when none is running. */
    private fun spentProgress(entity: SpellMarkEntity, t: Float): Float {
        val s = entity.spentAt
        if (s < 0) return -1f
        val p = (t - s) / SPEND_TICKS
        // Returns -1 both before spentAt and once 11 ticks have passed, so the animation ends
        // without the entity resetting spentAt.
        return if (p in 0f..1f) p else -1f
    }

    private fun drawCounter(ps: PoseStack, b: MultiBufferSource, entity: SpellMarkEntity, t: Float, spend: Float) {
        val count = entity.charges
        // While a charge is being spent it keeps its own slot next to the remaining ones.
        val slots = Mth.m_14045_(if (spend >= 0f) count + 1 else count, 0, MAX_SLOTS)
        if (slots <= 0) return
        val step = 360f / slots.toFloat()
        val orbit = t * 1.15f
        val live = count.coerceAtMost(slots)
        for (i in 0 until live) {
            ps.m_85836_()
            ps.m_252781_(Axis.f_252436_.m_252977_(orbit + i * step))
            drawArrow(ps, b, t, i, 0f)
            ps.m_85849_()
        }
        if (spend < 0f) return
        // The charge being spent, in the slot after the remaining ones.
        ps.m_85836_()
        ps.m_252781_(Axis.f_252436_.m_252977_(orbit + count * step))
        drawArrow(ps, b, t, count, spend)
        ps.m_85849_()
    }

    // One arrow of the charge counter. A held arrow ([flight] = 0) only sways. A spent one first
    // draws back (the leading 30% of [flight]), then flies inward and down, stretching and fading,
    // with a few trailing ghost copies.
    private fun drawArrow(ps: PoseStack, b: MultiBufferSource, t: Float, slot: Int, flight: Float) {
        val bob = Mth.m_14031_(t * 0.13f + slot * 2.1f)
        // drawE covers the first 30% of the flight (the draw-back) and t2 the remaining 70%. For
        // example, flight 0.65 gives drawE 1, t2 0.5 and et 0.25.
        val drawE = (flight / 0.3f).coerceIn(0f, 1f)
        val t2 = ((flight - 0.3f) / 0.7f).coerceIn(0f, 1f)
        val et = t2 * t2
        val drift = drawE * 0.06f - et * 1.9f          // small rise into the draw, then a fall
        // off is 0.92 at rest and 1.08 when fully drawn, and it reaches 0 at the end of the
        // flight, at the centre. drift ends at -1.84.
        val off = 0.92f + drawE * 0.16f - et * 1.08f   // pull back outward, then fly in to the centre
        val stretch = 1f + et * 1.8f                   // stretches out in flight
        // solid while held, fading out over the flight.
        val launch = if (flight <= 0f) 255 else ((1f - t2) * 255f).toInt().coerceIn(0, 255)
        if (launch <= 0) return
        // trailing ghost poses, each a little behind on the flight curve.
        if (t2 > 0f) {
            for (g in 1..3) {
                // Each ghost lags the arrow by 0.12 on t2. Later ghosts lag more, so once one
                // would start at 0, the rest would too.
                val tg = (t2 - g * 0.12f).coerceAtLeast(0f)
                if (tg <= 0f) break
                val e = tg * tg
                drawArrowBody(
                    ps, b, t, slot, bob,
                    off = 1.08f - e * 1.08f,
                    drift = 0.06f - e * 1.9f,
                    stretch = 1f + e * 1.8f,
                    tilt = e * 34f,
                    alpha = (launch * (0.32f - g * 0.07f)).toInt().coerceAtLeast(0),
                    flash = false
                )
            }
        }
        // Fully drawn but not yet flying: the shaft glows white.
        drawArrowBody(ps, b, t, slot, bob, off, drift, stretch, -drawE * 14f + et * 34f, launch, drawE > 0f && t2 <= 0f)
    }

    private fun drawArrowBody(
        ps: PoseStack, b: MultiBufferSource, t: Float, slot: Int, bob: Float,
        off: Float, drift: Float, stretch: Float, tilt: Float, alpha: Int, flash: Boolean
    ) {
        if (alpha <= 2) return
        ps.m_85836_()
        // Raised above the rings and pushed out along +Z by [off].
        ps.m_85837_(0.0, (0.18f + bob * 0.03f + drift).toDouble(), off.toDouble())
        ps.m_252781_(Axis.f_252529_.m_252977_(-28f + bob * 4f + tilt))
        val len = 0.18f * stretch
        // Tail at +Z, head pointing to -Z.
        val tail = Vector3f(0f, 0f, len)
        val neck = Vector3f(0f, 0f, -len * 0.35f)
        val tip = Vector3f(0f, 0f, -len)
        val shaft = if (flash) HEAD else SHAFT
        SpellCubeMeshes.drawTube(ps, b, tail, neck, 4, 1, shaft, alpha, 0f) { 0.022f }
        SpellCubeMeshes.drawTube(ps, b, neck, tip, 4, 2, HEAD, alpha, 0f) { tt ->
            0.055f * (1f - tt) // point at the tip, stout at the throat
        }
        // Three fletching vanes around the tail, slowly twisting.
        for (f in 0 until 3) {
            ps.m_85836_()
            ps.m_252781_(Axis.f_252403_.m_252977_(f * 120f + t * 2.4f))
            val top = Vector3f(0f, 0f, len * 0.86f)
            val edge = Vector3f(0.055f, 0f, len * 1.02f)
            SpellCubeMeshes.drawTube(
                ps, b, top, edge, 3, 1, FLETCH,
                (alpha * 0.85f).toInt(), 0f
            ) { tt -> 0.020f * (1f - tt * 0.6f) }
            ps.m_85849_()
        }
        ps.m_85849_()
    }

    // === Shatter: the timer ring, both rings, the fangs and the core break apart and fall,
    // each piece tumbling as it goes. A struck mark scatters further and falls faster.
    // A brief flash marks the break. ===

    private fun drawShatter(
        ps: PoseStack,
        b: MultiBufferSource,
        t: Float,
        struck: Boolean,
        lifeT: Float,
        seed: Int
    ) {
        // The fade is quadratic. At t = 0.9 alpha is 2, so drawing stops shortly before the
        // 18-tick end.
        val fade = (1f - t) * (1f - t)
        val alpha = (fade * 255f).toInt().coerceIn(0, 255)
        if (alpha <= 2) return
        val n = ease(t) * (if (struck) 1.45f else 0.85f)        // outward drift
        // At the end of the break the drop is 2.6 blocks, or 5.2 when struck.
        val fall = -(if (struck) 5.2f else 2.6f) * t * t  // gravity-ish drop, quick if struck
        // Brief flash at the break.
        if (t < 0.28f) {
            // For the first 28% of the break the flash grows from 0.10 to 0.65 while its alpha
            // falls from 200 to 0.
            val fl = 1f - (t / 0.28f)
            SpellCubeMeshes.drawCube(ps, b, 0.10f + (1f - fl) * 0.55f, FLASH, (fl * 200f).toInt(), true)
        }
        // input-timer ring shards.
        drawTimerFall(ps, b, lifeT, t, alpha, seed)
        // outer and inner ring shards
        drawRingDebris(ps, b, 0.62f, 0.035f, RING, (alpha * 0.75f).toInt(), t, n, fall, seed)
        // A different seed gives the inner ring its own scatter pattern, and it scatters 20%
        // further.
        drawRingDebris(ps, b, 0.40f, 0.028f, CORE, alpha, t, n * 1.2f, fall * 1.15f, seed + 7)
        drawFangDebris(ps, b, alpha, t, n, fall, struck)
        // The core bursts into small tumbling cubes.
        drawCoreShards(ps, b, alpha, t, struck, seed)
    }

    private fun drawTimerFall(
        ps: PoseStack,
        b: MultiBufferSource,
        lifeT: Float,
        t: Float,
        alpha: Int,
        seed: Int
    ) {
        if (lifeT <= 0.004f || alpha <= 2) return
        // Starts at the height the live ring had at the shatter tick, so there is no jump when the
        // break begins. It then falls by 2.4·t².
        val keptDrop = TIMER_TOP - (TIMER_TOP - TIMER_BOTTOM) * lifeT
        val lapseDrop = keptDrop - TIMER_SLAM * t * t
        val ringColor = mixRgb(TIMER_EARLY, TIMER_LATE, lifeT)
        val lit = lifeT * TIMER_SEGMENTS
        // The segments hold together for the first 18% of the break before bursting.
        val burst = ((t - 0.18f) / 0.82f).coerceIn(0f, 1f)
        ps.m_85836_()
        ps.m_85837_(0.0, lapseDrop.toDouble(), 0.0)
        for (j in 0 until TIMER_SEGMENTS) {
            val cover = (lit - j).coerceIn(0f, 1f)
            if (cover <= 0.01f) break
            val a0 = -HALF_PI + (j / TIMER_SEGMENTS.toFloat()) * TAU
            val a1 = -HALF_PI + ((j + cover) / TIMER_SEGMENTS.toFloat()) * TAU
            // Offset, drop and spin each hash a differently spread seed, so they don't move
            // together.
            val sj = seed + j * 19
            val outward = TIMER_RADIUS + burst * (0.55f + hash(sj) * 0.4f) - TIMER_RADIUS
            val mid = (a0 + a1) * 0.5f
            ps.m_85836_()
            ps.m_85837_(
                (Mth.m_14089_(mid) * outward).toDouble(),
                (-burst * (0.4f + hash(seed + j * 7) * 0.5f)).toDouble(),
                (Mth.m_14031_(mid) * outward).toDouble()
            )
            ps.m_252781_(Axis.f_252436_.m_252977_(burst * (180f + hash(seed + j) * 260f)))
            val p0 = Vector3f(Mth.m_14089_(a0) * TIMER_RADIUS, 0f, Mth.m_14031_(a0) * TIMER_RADIUS)
            val p1 = Vector3f(Mth.m_14089_(a1) * TIMER_RADIUS, 0f, Mth.m_14031_(a1) * TIMER_RADIUS)
            SpellCubeMeshes.drawTube(ps, b, p0, p1, 4, 1, ringColor, alpha, 0f) {
                TIMER_THICKNESS * (1f - burst * 0.35f)
            }
            ps.m_85849_()
        }
        ps.m_85849_()
    }

    private fun drawRingDebris(
        ps: PoseStack, b: MultiBufferSource,
        radius: Float, thickness: Float, color: Int, alpha: Int,
        t: Float,
        n: Float, fall: Float,
        seed: Int
    ) {
        if (alpha <= 2) return
        val shards = 8
        // Each chip spans 80% of its 1/8 arc. At radius 0.62 the arc is about 0.487 and the chip
        // is about 0.39 long.
        val chip = (radius * TAU / shards) * 0.4f
        for (i in 0 until shards) {
            val ang = (i + 0.5f) / shards * TAU
            val rr = radius + n * (0.8f + hash(seed + i) * 0.5f)
            ps.m_85836_()
            ps.m_85837_((Mth.m_14089_(ang) * rr).toDouble(), fall.toDouble(), (Mth.m_14031_(ang) * rr).toDouble())
            // Turn each chip along the ring's tangent, then tumble it about its length.
            ps.m_252781_(Axis.f_252436_.m_252977_(-(57.295776f * ang + 90f)))
            ps.m_252781_(Axis.f_252529_.m_252977_(t * (420f + hash(seed + i * 3) * 480f)))
            SpellCubeMeshes.drawTube(
                ps, b, Vector3f(-chip, 0f, 0f), Vector3f(chip, 0f, 0f), 4, 1, color, alpha, 0f
            ) { thickness }
            ps.m_85849_()
        }
    }

    private fun drawFangDebris(
        ps: PoseStack, b: MultiBufferSource,
        alpha: Int, t: Float,
        n: Float, fall: Float,
        struck: Boolean
    ) {
        if (alpha <= 2) return
        // A struck break lifts the fangs less; its faster fall carries them down.
        val lift = if (struck) 0.10f else 0.34f
        for (i in 0 until 4) {
            ps.m_85836_()
            ps.m_252781_(Axis.f_252436_.m_252977_(i * 90f + t * 90f))
            ps.m_85837_(n.toDouble(), (fall * 0.55f + ease(t) * lift).toDouble(), 0.0)
            ps.m_252781_(Axis.f_252403_.m_252977_(t * 300f + i * 41f))
            SpellCubeMeshes.drawTube(
                ps, b, Vector3f(0.26f, 0.06f, 0f), Vector3f(0f, -0.10f, 0f),
                4, 2, CORE, alpha, 0f
            ) { tt -> 0.045f * (1f - tt * 0.75f) }
            ps.m_85849_()
        }
    }

    private fun drawCoreShards(
        ps: PoseStack, b: MultiBufferSource,
        alpha: Int, t: Float,
        struck: Boolean, seed: Int
    ) {
        if (alpha <= 2) return
        val shards = 7
        for (i in 0 until shards) {
            // Each shard's angle is its even share of the circle, pushed forward by up to 0.9 rad.
            val ang = (i.toFloat() / shards) * TAU + hash(seed + i * 11) * 0.9f
            val out = if (struck) 0.34f else 0.62f
            val drop = if (struck) 1.55f else 0.75f
            val r = ease(t) * out * (0.6f + hash(seed + i * 5))
            val y = -0.16f - ease(t) * drop * (0.5f + hash(seed + i * 13) * 0.9f)
            ps.m_85836_()
            ps.m_85837_((Mth.m_14089_(ang) * r).toDouble(), y.toDouble(), (Mth.m_14031_(ang) * r).toDouble())
            ps.m_252781_(Axis.f_252436_.m_252977_(t * 540f + i * 53f))
            ps.m_252781_(Axis.f_252529_.m_252977_(t * 380f + i * 29f))
            // Shard sizes range from 0.030 to 0.056 and shrink by up to 35% by the end.
            val s = (0.030f + hash(seed + i * 17) * 0.026f) * (1f - t * 0.35f)
            SpellCubeMeshes.drawCube(ps, b, s, CORE, alpha, false)
            ps.m_85849_()
        }
    }

    /**
     * Ease-out quadratic: 0 maps to 0, 0.5 to 0.75, and 1 to 1.
     */
    private fun ease(t: Float): Float = 1f - (1f - t) * (1f - t)

    // Integer hash of v mapped to 0..1.
    private fun hash(v: Int): Float {
        // Int overflow wraps in Kotlin, so the result depends only on v. Each piece keeps the same
        // path from frame to frame.
        var x = (v * 374761393 + 668265263)
        x = (x xor (x shr 13)) * 1274126177
        x = x xor (x shr 16)
        // The low 16 bits are divided by 65535, so both 0 and 1 are possible results.
        return ((x and 0xFFFF).toFloat()) / 65535f
    }

    private fun mixRgb(from: Int, to: Int, t: Float): Int {
        val k = t.coerceIn(0f, 1f)
        fun channel(shift: Int): Int {
            val a = (from shr shift) and 0xff
            val z = (to shr shift) and 0xff
            return (a + (z - a) * k).toInt().coerceIn(0, 255)
        }
        // Only the RGB bytes are mixed, and the result's top byte is 0. For example, TIMER_EARLY
        // to TIMER_LATE at 0.5 gives 0xFF948F.
        return (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
    }

    /**
     * Always true, so the rings and falling debris keep drawing even when they reach outside the
     * frustum.
     */
    override fun m_5523_(
        entity: SpellMarkEntity,
        camera: Frustum,
        camX: Double,
        camY: Double,
        camZ: Double
    ): Boolean = true

    companion object {
        private const val CORE = 0xFF3B2E
        private const val RING = 0xC01818
        private const val SHAFT = 0xF2F6FF
        private const val HEAD = 0xFFFFFF
        private const val FLETCH = 0xD8E2F0
        private const val FLASH = 0xFFE0D0
        private const val TIMER_EARLY = 0xFF2A20
        private const val TIMER_LATE = 0xFFFFFF
        private const val TIMER_RADIUS = 0.21f
        private const val TIMER_THICKNESS = 0.030f
        private const val TIMER_SEGMENTS = 24
        private const val TIMER_TOP = 0.4f
        private const val TIMER_BOTTOM = -0.02f
        private const val TIMER_SLAM = 2.4f
        // length of the spend animation in ticks
        private const val SPEND_TICKS = 11f
        private const val SPEND_DRAW = 0.3f
        private const val GHOSTS = 3
        private const val ARROW_LEN = 0.36f
        private const val MAX_SLOTS = 4
        private const val TAU = (Math.PI * 2).toFloat()
        private const val HALF_PI = (Math.PI / 2).toFloat()
        private val WHITE = ResourceLocation("minecraft", "textures/misc/white.png")
    }
}

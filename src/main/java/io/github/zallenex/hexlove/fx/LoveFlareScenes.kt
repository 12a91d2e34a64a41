package io.github.zallenex.hexlove.fx

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.item.LoveFlare
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

object LoveFlareScenes {

    /**
     * Nothing is stored between calls; each scene works out what to draw from age alone, and
     * `right` is used only by the Vow.
     */
    fun render(level: ServerLevel, flare: LoveFlare, origin: Vec3, age: Int, right: Vec3) {
        when (flare) {
            LoveFlare.BLUSH -> blush(level, origin, age)
            LoveFlare.HEARTBLOOM -> heartbloom(level, origin, age)
            LoveFlare.HEARTCORE -> heartcore(level, origin, age)
            LoveFlare.FIREWORKS -> fireworks(level, origin, age)
            LoveFlare.VOW -> vow(level, origin, age, right)
            LoveFlare.ARIA -> aria(level, origin, age)
            LoveFlare.EMBER -> ember(level, origin, age)
            LoveFlare.EMBRACE -> embrace(level, origin, age)
            LoveFlare.REQUIEM -> requiem(level, origin, age)
        }
    }

    // Pinks for the Blush.
    private val PINK = LoveFlareFx.conjure(0xFF9ECB)
    private val PINK_CORE = LoveFlareFx.conjure(0xFFE3F1)
    private val BLOOM_PINK = LoveFlareFx.conjure(0xFF5FB0)
    private val BLOOM_VIOLET = LoveFlareFx.conjure(0xC77DFF)
    private val PETAL = LoveFlareFx.conjure(0xFFD6EC)

    // Heartbloom palette.
    private val BLOOM_AMETHYST = LoveFlareFx.conjure(0xC280FF)
    private val BLOOM_AMETHYST_DEEP = LoveFlareFx.conjure(0x8442C0)
    private val BLOOM_STEM = LoveFlareFx.conjure(0x6E4E9E)
    private val BLOOM_STAMEN = LoveFlareFx.conjure(0xFFF2C0)

    // Amethyst for the Heartcore.
    private val AMETHYST = LoveFlareFx.conjure(0xB66CFF)
    private val AMETHYST_CORE = LoveFlareFx.conjure(0xFFF0FF)

    // Warm gold.
    private val GOLD = LoveFlareFx.conjure(0xFFD45A)

    // Pink for the Vow.
    private val VOW_PINK = LoveFlareFx.conjure(0xFF7FC0)

    // Siren water.
    private val SIREN = LoveFlareFx.conjure(0x5FC6FF)
    private val SIREN_PALE = LoveFlareFx.conjure(0xBFF0FF)
    private val SIREN_DEEP = LoveFlareFx.conjure(0x1E7FC4)

    // Ember reds and ash.
    private val EMBER_RED = LoveFlareFx.conjure(0xFF2A2A)
    private val EMBER_DEEP = LoveFlareFx.conjure(0x8D1025)
    private val EMBER_SPARK = LoveFlareFx.conjure(0xFF9A50)
    private val EMBER_ASH = LoveFlareFx.conjure(0x4A3A38)

    // Dusk violet for the Embrace; glass and ruin for the Requiem.
    private val DARK = LoveFlareFx.conjure(0x2A0F3D)
    private val TENDRIL = LoveFlareFx.conjure(0x4A2A55)
    private val TENDRIL_GLOW = LoveFlareFx.conjure(0x9B30D9)
    private val GLASS = LoveFlareFx.conjure(0xE8E8F2)
    private val GLASS_DIM = LoveFlareFx.conjure(0xA8A8B7)
    private val BREAK_PINK = LoveFlareFx.conjure(0xFFB8C8)

    private val FIREWORK_COLOURS: List<ConjureParticleOptions> = listOf(
        LoveFlareFx.conjure(0xFF4F8F),
        LoveFlareFx.conjure(0xFFD45A),
        LoveFlareFx.conjure(0x7ED6FF),
        LoveFlareFx.conjure(0xC77DFF),
        LoveFlareFx.conjure(0x61E682),
    )

    private val RIGHT = Vec3(1.0, 0.0, 0.0)
    private val UP = Vec3(0.0, 1.0, 0.0)
    private val FORWARD = Vec3(0.0, 0.0, 1.0)

    /**
     * In radians, about 137.5 degrees. Successive steps by it never line up with earlier ones,
     * which spreads points evenly around a circle.
     */
    private const val GOLDEN = 2.399963 // the golden angle, for even spirals

    // Firework shells: start tick, burst height, sideways offset.
    private val SHELLS = listOf(
        Triple(0, 9.0, -2.0),
        Triple(14, 12.0, 2.5),
        Triple(30, 8.0, 1.0),
        Triple(48, 13.0, -3.0),
        Triple(66, 10.0, 3.0),
        Triple(88, 14.0, 0.0),
    )

    // --- BLUSH ---
    // A halo of hearts spirals up around the target with a bigger heart rising
    // above it every 9 ticks, then petals are flung outward.
    private fun blush(level: ServerLevel, origin: Vec3, age: Int) {
        val centre = origin.m_82520_(0.0, 0.35, 0.0) // a little above the feet
        when {
            age < 100 -> {
                // The halo rises around the body, spiralling up the sides.
                val i = age.toDouble()
                val angle = i * GOLDEN
                // The radius cycles from 0.35 to 1.49 over 7 ticks and the height from 0 to 1.56
                // over 13; stepping the angle by GOLDEN keeps successive hearts from stacking.
                val r = 0.35 + (age % 7) * 0.19
                val c = centre.m_82520_(cos(angle) * r, (age % 13) * 0.13, sin(angle) * r)
                val particle = if (age % 3 == 0) PINK_CORE else PINK
                LoveFlareFx.crossedHeart(
                    level, particle, c, 0.3 + (age % 5) * 0.04, 0.0, 1.0, 10,
                    Vec3(cos(angle) * 0.014, 0.04 + (age % 4) * 0.01, sin(angle) * 0.014),
                )
                // Every 9 ticks, a bigger heart rising above the head.
                if (age % 9 == 0) {
                    LoveFlareFx.crossedHeart(
                        level, PINK_CORE, centre.m_82520_(0.0, 0.9, 0.0), 0.55, 0.0, 1.0, 12,
                        Vec3(0.0, 0.055, 0.0),
                    )
                }
            }
            // From age 100 only even ages emit, and odd ages draw nothing.
            age % 2 == 0 -> {
                // The petals: thrown outward around the body, rising as they go.
                val t = (age - 100) / 20.0
                val a = age * GOLDEN
                // t is 0 at age 100 and 1 at age 120, putting petals 1.6 above centre by then;
                // nothing here bounds it, so later ages start them higher still.
                val p = centre.m_82520_(cos(a) * 0.5, 1.1 + t * 0.5, sin(a) * 0.5)
                LoveFlareFx.crossedHeart(
                    level, PETAL, p, 0.35, 0.0, 1.0, 10,
                    Vec3(cos(a) * 0.11, 0.05, sin(a) * 0.11),
                )
            }
        }
    }

    // --- HEARTBLOOM ---
    // A stalk with two leaves appears, a bud gathers at its head, five petals
    // open one after another, the flower holds with sparkling stamens and
    // edges, and finally the petals fall away.
    private fun heartbloom(level: ServerLevel, origin: Vec3, age: Int) {
        val feet = origin.m_82520_(0.0, 0.05, 0.0)
        val stemBase = feet
        val stemTop = feet.m_82520_(0.0, 2.2, 0.0)
        val count = 5
        val budEnd = 25                          // the bud has closed by now
        val petalT = 15                          // ticks per petal
        // 25 + 5 × 15 = 100: the bud closes at 25, the petals open in turn from 25 to 99, and the
        // hold starts at 100.
        val bloomEnd = budEnd + count * petalT   // flower hold from here
        val fadeStart = 160                      // petals start falling away
        val fadeEnd = 200                        // fully fallen

        // The stalk appears.
        if (age == 6) {
            // The stalk and both leaves are emitted on this single tick only.
            val stemHeight = 2.2
            for (i in 0..10) {
                val t = i / 10.0
                LoveFlareFx.mote(level, BLOOM_STEM, stemBase.m_82520_(0.0, t * stemHeight, 0.0))
            }
            // A pair of little leaves low on the stem.
            for (side in listOf(-1.0, 1.0)) {
                for (i in 0..4) {
                    val t = i / 4.0
                    val leaf = stemBase.m_82520_(side * t * 0.28, stemHeight * 0.42 - t * 0.10, 0.0)
                    LoveFlareFx.mote(level, BLOOM_STEM, leaf)
                }
            }
        }

        // The bud closes in tight around the stalk head.
        if (age in 8 until budEnd) {
            // closing runs from 0 at age 8 to 16/17 at age 24, so spread shrinks from 2.18 to
            // about 0.30; the 0.18 floor keeps the motes off the exact centre.
            val closing = (age - 8) / (budEnd - 8).toDouble()
            repeat(3) { k ->
                val h = age * 3 + k
                val a = h * GOLDEN
                val spread = (2.0 * (1.0 - closing)) + 0.18
                val p = stemTop.m_82520_(
                    cos(a) * spread,
                    ((h % 9) / 9.0 - 0.5) * spread,
                    sin(a) * spread,
                )
                val dust = if (h % 3 == 0) BLOOM_AMETHYST else BLOOM_AMETHYST_DEEP
                // Each mote is pushed toward the stalk head at 0.10 per tick, so the cloud closes
                // in.
                LoveFlareFx.mote(level, dust, p, stemTop.m_82546_(p).m_82541_().m_82490_(0.10))
            }
            // Returning here keeps the bud phase exclusive: no burst, petal, stamen or fade code
            // runs before budEnd.
            return
        }
        // A small gold burst at the flower's heart as the bud closes.
        if (age == budEnd) {
            repeat(3) { ring ->
                LoveFlareFx.ring(level, GOLD, stemTop.m_82520_(0.0, ring * 0.02, 0.0),
                    0.14 + ring * 0.04, 8, phase = ring * 0.3)
            }
        }

        // Each petal opens over petalT ticks: its spine grows for all but the
        // last tick, then the full surface is painted.
        val e = age - budEnd
        // Clamped so the index stays in 0..count-1 outside the opening window; the painting
        // branches below are gated by age as well. Petal k is painted in full at age 39 + 15k, so
        // the last one is painted at 99.
        val petalIndex = (e / petalT).coerceIn(0, count - 1)
        val phase = e % petalT
        // Growing: only the spine, scaled to the current size.
        if (age in budEnd until bloomEnd && phase < petalT - 1) {
            // The spine is drawn on phases 0 to 13 at 1/15 to 14/15 of full size; phase 14 belongs
            // to the full surface alone.
            val t = (phase + 1) / petalT.toDouble()
            paintPetalSpine(level, stemTop, petalIndex, count, 1.9 * t, 0.52 * t, petalTint(petalIndex))
        }
        // Fully open: the whole surface at full size.
        if (age in budEnd until bloomEnd && phase == petalT - 1) {
            paintPetalSurface(level, stemTop, petalIndex, count, 1.9, 0.52, petalTint(petalIndex))
        }
        if (age in bloomEnd..fadeStart) {
            // Each petal's surface is repainted once, staggered by 6 ticks, and
            // its edges sparkle every 4 ticks once the petal has opened.
            val firstRefresh = bloomEnd + 30
            for (k in 0 until count) {
                // With bloomEnd at 100 the repaints land at ages 130, 136, 142, 148 and 154, all
                // inside the hold, which runs up to fadeStart inclusive.
                val t0 = firstRefresh + k * 6
                if (age == t0) paintPetalSurface(level, stemTop, k, count, 1.9, 0.52, petalTint(k))
                // (age + k) % 4 staggers the sparkles so neighbouring petals fire on different
                // ticks. The age test is the tick the petal's full surface is first painted, so an
                // edge never sparkles before its petal has opened.
                if ((age + k) % 4 == 0 && age >= budEnd + (k + 1) * petalT - 1) {
                    paintPetalEdge(level, stemTop, k, count, 1.9, 0.52, petalTint(k), age)
                }
            }
            // Stamens sparkle at the flower's heart all through.
            if (age % 3 == 0) {
                val a = age * GOLDEN
                val s = stemTop.m_82520_(cos(a) * 0.22, 0.12, sin(a) * 0.22)
                LoveFlareFx.mote(level, BLOOM_STAMEN, s, Vec3(0.0, 0.05, 0.0))
            }
            // A soft ring a little above the base now and then.
            if (age % 12 == 0) {
                LoveFlareFx.ring(level, BLOOM_AMETHYST, feet.m_82520_(0.0, 0.06, 0.0), 0.42, 6, phase = age * 0.09)
            }
        }

        // The petals fall away.
        if (age > fadeStart) {
            // t is clamped, so ages past fadeEnd keep drawing the fallen petals at their final
            // places. Petals drift out from 0.95 to 3.04 from the stalk and turn by half a radian.
            val t = ((age - fadeStart) / (fadeEnd - fadeStart).toDouble()).coerceIn(0.0, 1.0)
            for (k in 0 until count) {
                val angle = (2 * PI * k / count) + t * 0.5
                val drift = stemTop.m_82520_(cos(angle) * 1.9 * (0.5 + t * 1.1), -t * 1.9, sin(angle) * 1.9 * (0.5 + t * 1.1))
                LoveFlareFx.mote(level, petalTint(k), drift, Vec3(0.0, -0.05, 0.0))
                LoveFlareFx.mote(level, BLOOM_STAMEN, drift.m_82520_(0.0, 0.35, 0.0), Vec3(0.0, -0.04, 0.0))
            }
        }
    }

    // Petals alternate between the two amethyst shades.
    private fun petalTint(k: Int): ParticleOptions =
        if (k % 2 == 0) BLOOM_AMETHYST else BLOOM_AMETHYST_DEEP

    // One petal's whole surface: five rows of motes across a curved spine,
    // widest in the middle and pointed at both ends. `length` and `halfWidth`
    // are the petal's full size.
    private fun paintPetalSurface(
        level: ServerLevel, stemTop: Vec3, k: Int, count: Int,
        length: Double, halfWidth: Double, tint: ParticleOptions,
    ) {
        val angle = 2 * PI * k / count
        val outward = Vec3(cos(angle), 0.0, sin(angle))
        val across = Vec3(-sin(angle), 0.0, cos(angle))
        val steps = 11 // along the petal
        for (i in 0..steps) {
            val t = i / steps.toDouble()                 // 0 at base, 1 at tip
            // Over t in 0..1 the tip reaches sin(1.45), about 0.99 of length, outward. The height
            // peaks near t = 0.35 at about 0.10 × length and ends at −0.23 × length, so a 1.9
            // petal tip sits about 0.44 below the stalk head.
            val outAt = length * sin(t * 1.45)
            val yAt = length * (0.55 * t - 0.78 * t * t) // splays up, droops at tip
            // sin(tπ) is zero at both ends; the 0.6 power fattens the middle so the petal stays
            // near full width over most of its length.
            val half = halfWidth * sin(t * PI).pow(0.6)  // full at middle, pointed ends
            val rib = stemTop.m_82549_(outward.m_82490_(outAt)).m_82520_(0.0, yAt, 0.0)
            // 12 steps of 5 motes give 60 motes per petal surface.
            for (s in -2..2) {
                val p = rib.m_82549_(across.m_82490_(half * s / 2.0))
                LoveFlareFx.mote(level, tint, p)
            }
        }
    }

    // Just the centre line of a growing petal: five motes along its spine.
    private fun paintPetalSpine(
        level: ServerLevel, stemTop: Vec3, k: Int, count: Int,
        length: Double, halfWidth: Double, tint: ParticleOptions,
    ) {
        val angle = 2 * PI * k / count
        val outward = Vec3(cos(angle), 0.0, sin(angle))
        val steps = 4
        for (i in 0..steps) {
            val t = i / steps.toDouble()
            val outAt = length * sin(t * 1.45)
            val yAt = length * (0.55 * t - 0.78 * t * t)
            LoveFlareFx.mote(level, tint, stemTop.m_82549_(outward.m_82490_(outAt)).m_82520_(0.0, yAt, 0.0))
        }
    }

    // One sparkle on each side edge of a petal, stepping along the edge as
    // `age` advances.
    private fun paintPetalEdge(
        level: ServerLevel, stemTop: Vec3, k: Int, count: Int,
        length: Double, halfWidth: Double, tint: ParticleOptions, age: Int,
    ) {
        val angle = 2 * PI * k / count
        val outward = Vec3(cos(angle), 0.0, sin(angle))
        val across = Vec3(-sin(angle), 0.0, cos(angle))
        // Steps along the edge; both sides share the same step.
        val steps = 6
        // start stays in 0..5 for the non-negative ages this is called with. It advances once
        // every 4 ticks, matching the caller's 4-tick cadence, and k * 3 puts neighbouring petals
        // half an edge apart.
        val start = (age / 4 + k * 3) % steps
        // The 0.05 offset keeps t off 0, where the half-width is zero and both side sparkles would
        // fall on the same point; t runs from 0.05 to about 0.88.
        val t = start / steps.toDouble() + 0.05
        val outAt = length * sin(t * 1.45)
        val yAt = length * (0.55 * t - 0.78 * t * t)
        val half = halfWidth * sin(t * PI).pow(0.6)
        val rib = stemTop.m_82549_(outward.m_82490_(outAt)).m_82520_(0.0, yAt, 0.0)
        LoveFlareFx.mote(level, tint, rib.m_82549_(across.m_82490_(half)))
        LoveFlareFx.mote(level, tint, rib.m_82546_(across.m_82490_(half)))
    }

    // --- HEARTCORE ---
    // Motes gather from a wide sphere into a growing heart, rays of amethyst
    // spear outward, the heart holds inside breathing rings, then the rings
    // sink and fade.
    private fun heartcore(level: ServerLevel, origin: Vec3, age: Int) {
        val centre = origin.m_82520_(0.0, 1.8, 0.0)
        when {
            age < 35 -> {
                // GATHER: a sphere empties into the centre.
                val t = age / 35.0
                // The radius shrinks from 2.7 at age 0 to about 0.37 at age 34, and each of the 8
                // motes is aimed at the centre at 0.12 per tick.
                val radius = 2.4 * (1.0 - t) + 0.3
                for (i in 0 until 8) {
                    val angle = age * 0.3 + i * PI / 4.0
                    val tilt = sin(age * 0.17 + i) * 0.7
                    val p = centre.m_82520_(cos(angle) * radius, tilt, sin(angle) * radius)
                    val velocity = centre.m_82546_(p).m_82541_().m_82490_(0.12)
                    LoveFlareFx.mote(level, AMETHYST, p, velocity)
                }
                // The heart grows from size 0 at age 0.
                LoveFlareFx.crossedHeart(level, BLOOM_PINK, centre, 0.5 * t, points = 10)
            }
            age < 55 -> {
                // SPEAR: six rays stab outward.
                val t = (age - 35) / 20.0
                LoveFlareFx.crossedHeart(level, AMETHYST_CORE, centre, 0.5, points = 8)
                repeat(6) { i ->
                    val angle = i * PI / 3.0
                    // The tips travel out to 4 × t, at most 3.8 at age 54.
                    val tip = centre.m_82520_(
                        cos(angle) * 4.0 * t,
                        sin(i * 1.1) * 0.6 * t,
                        sin(angle) * 4.0 * t,
                    )
                    LoveFlareFx.beam(level, AMETHYST, centre, tip, 3)
                }
            }
            age < 100 -> {
                // ORBIT: breathing rings around the held crossed heart.
                val breathe = 1.6 + sin((age - 55) * 0.22) * 0.25
                // breathe swings between 1.35 and 1.85.
                LoveFlareFx.ring(level, AMETHYST, centre, breathe, 8, phase = age * 0.11)
                LoveFlareFx.ring(level, BLOOM_PINK, centre.m_82520_(0.0, 0.7, 0.0), breathe * 0.6, 6, phase = -age * 0.14)
                LoveFlareFx.ring(level, BLOOM_PINK, centre.m_82520_(0.0, -0.7, 0.0), breathe * 0.6, 6, phase = -age * 0.14)
                LoveFlareFx.crossedHeart(level, AMETHYST_CORE, centre, 0.5, points = 6)
            }
            else -> {
                // FADE
                val t = (age - 100) / 20.0
                val fading = centre.m_82520_(0.0, -t * 1.4, 0.0)
                // The ring sinks 1.4 while its radius falls to 0 at age 120.
                LoveFlareFx.ring(level, AMETHYST, fading, 1.6 * (1.0 - t), 8, phase = age * 0.11)
                LoveFlareFx.cloud(level, AMETHYST_CORE, centre, 3, 0.4, 0.03)
            }
        }
    }

    // --- FIREWORKS ---
    // Six staggered shells: each climbs for 20 ticks, bursts into a heart or a
    // ring, then sheds sparks as it falls.
    private fun fireworks(level: ServerLevel, origin: Vec3, age: Int) {
        // A shell draws nothing before its start tick; n is then its own clock. The last shell
        // starts at 88, bursts at 108 and drops its last spark at 132.
        SHELLS.forEachIndexed { k, (start, height, offsetX) ->
            val n = age - start
            if (n < 0) return@forEachIndexed
            val colour = FIREWORK_COLOURS[k % FIREWORK_COLOURS.size]
            // The depth offset is fixed per shell by its index, spreading shells up to 3 blocks
            // forward or back.
            val base = origin.m_82520_(offsetX, 0.0, sin(k * 2.1) * 3.0)
            // CLIMB: the shell and its trail rise.
            if (n < 20) {
                val climb = n / 20.0
                LoveFlareFx.mote(level, colour, base.m_82520_(0.0, height * climb, 0.0), Vec3.f_82478_, true)
                LoveFlareFx.mote(level, PINK_CORE, base.m_82520_(0.0, height * climb - 0.4, 0.0), Vec3.f_82478_, true)
                return@forEachIndexed
            }
            // BURST: even shells make a heart, odd ones a ring.
            if (n == 20) {
                // The burst is drawn on tick 20 only, and tick 21 draws nothing. Hearts lie in the
                // fixed world X-Y plane, not the `right` direction used by the Vow.
                val burst = base.m_82520_(0.0, height, 0.0)
                if (k % 2 == 0) {
                    LoveFlareFx.heartArc(level, colour, burst, 3.6, 0.0, 1.0, 24, RIGHT, UP, Vec3(0.0, -0.015, 0.0))
                    LoveFlareFx.heartArc(level, PINK_CORE, burst, 3.65, 0.0, 1.0, 16, RIGHT, UP, Vec3(0.0, -0.01, 0.0))
                    return@forEachIndexed
                }
                LoveFlareFx.ring(level, colour, burst, 3.8, 20, n * 0.2, -0.015)
                LoveFlareFx.ring(level, PINK_CORE, burst, 3.4, 14, -n * 0.15, -0.01)
                return@forEachIndexed
            }
            // FALL: sparks drop from the sinking burst.
            if (n in 22 until 45 && n % 4 == 0) {
                // With the 4-tick test, sparks drop at n = 24, 28, ... 44, six per shell, starting
                // 0.05 lower for each tick of n.
                val falling = base.m_82520_(0.0, height - (n - 20) * 0.05, 0.0)
                val a = n * 0.7 + k
                LoveFlareFx.mote(
                    level, PINK_CORE,
                    falling.m_82520_(cos(a) * 1.6, 0.0, sin(a) * 1.6),
                    Vec3(0.0, -0.06, 0.0),
                )
            }
        }
    }

    // --- VOW ---
    // A heart's outline is drawn, flashes gold, holds, then burns away.
    private fun vow(level: ServerLevel, origin: Vec3, age: Int, right: Vec3) {
        val centre = origin.m_82520_(0.0, 1.9, 0.0)
        if (age < 70) {
            // DRAW: the outline is traced once over 70 ticks.
            val t0 = (age - 1).coerceAtLeast(0) / 70.0
            // Each tick traces only the stretch added since the previous tick, at age 10 from 9/70
            // to 10/70. At age 0 both ends are 0. The stretch from 69/70 to 1 is never traced
            // here; the gold flash at age 70 covers the whole outline.
            val t1 = age / 70.0
            LoveFlareFx.heartArc(level, VOW_PINK, centre, 1.6, t0, t1, 2, right, UP)
            // The mark where the pen is.
            val nib = LoveFlareFx.heartPoint(t1)
            // The nib is scaled by the same 1.6 and laid on the same right/UP axes as the outline.
            val p = centre.m_82549_(right.m_82490_(nib.f_82479_ * 1.6)).m_82549_(UP.m_82490_(nib.f_82480_ * 1.6))
            LoveFlareFx.mote(level, GOLD, p)
        } else if (age == 70) {
            // The whole outline flashes gold.
            LoveFlareFx.heartArc(level, GOLD, centre, 1.6, 0.0, 1.0, 22, right, UP)
            LoveFlareFx.heartArc(level, PINK_CORE, centre, 1.68, 0.0, 1.0, 16, right, UP)
        } else if (age > 90) {
            // THE BURN: the outline burns away again over 30 ticks.
            val gone = ((age - 90) / 30.0).coerceAtMost(1.0)
            // gone runs from 1/30 at age 91 to 1 at age 120 and gone0 trails it by one tick, so
            // each tick draws only the stretch burning away. Ages 71 to 90 draw nothing; that is
            // the hold.
            val gone0 = ((age - 91) / 30.0).coerceAtLeast(0.0)
            LoveFlareFx.heartArc(level, VOW_PINK, centre, 1.6, gone0, gone, 2, right, UP)
        }
    }

    // --- ARIA ---
    // Three waves of water ride out across the ground around twin spirals, a
    // rising column and falling droplets; then the last ring shrinks back in.
    private fun aria(level: ServerLevel, origin: Vec3, age: Int) {
        val foot = origin.m_82520_(0.0, 0.15, 0.0)
        when {
            age < 100 -> {
                // THE PULSES: three staggered waves ride outward.
                repeat(3) { wave ->
                    val start = wave * 14
                    // Waves start at ages 0, 14 and 28 and run 42 ticks each, so all three end by
                    // age 69 and the radius reaches at most 41/42 × 7, about 6.83.
                    if (age in start until start + 42) {
                        val t = (age - start) / 42.0
                        val radius = t * 7.0
                        LoveFlareFx.ring(level, SIREN, foot, radius, 7, phase = wave * 0.4 + t)
                        if (wave == 0) LoveFlareFx.ring(level, SIREN_PALE, foot.m_82520_(0.0, 0.12, 0.0), radius - 0.35, 4, phase = -t)
                        // Water thrown up behind the front.
                        if ((age - start) % 5 == 0) {
                            val a = (age - start + wave * 5) * GOLDEN
                            val p = foot.m_82520_(cos(a) * radius, 0.05, sin(a) * radius)
                            LoveFlareFx.mote(
                                level, SIREN_DEEP, p,
                                Vec3(cos(a) * 0.05, 0.16 - t * 0.06, sin(a) * 0.05),
                            )
                        }
                    }
                }
                // Twin counter-rotating spirals around the centre.
                LoveFlareFx.spiral(level, SIREN_PALE, origin, 1.1, 3.2, 1.5, 5, phase = age * 0.16)
                // The PI offset starts the second spiral opposite the first, and the negated phase
                // turns it the other way.
                LoveFlareFx.spiral(level, SIREN, origin, 1.1, 3.2, 1.5, 5, phase = -age * 0.16 + PI)
                // The column of rising dust.
                if (age % 2 == 0) {
                    val a = age * GOLDEN
                    val p = origin.m_82520_(cos(a) * 0.2, 0.3, sin(a) * 0.2)
                    LoveFlareFx.mote(level, SIREN_PALE, p, Vec3(0.0, 0.09, 0.0))
                }
                // Falling droplets, one every 3 ticks.
                if (age % 3 == 0) {
                    val a = age * GOLDEN * 1.7
                    // Droplets appear on radii 1.5 to 5.7 and at heights 1.4 to 2.48 above the
                    // foot.
                    val r = 1.5 + (age % 11) * 0.42
                    val p = foot.m_82520_(cos(a) * r, 1.4 + (age % 7) * 0.18, sin(a) * r)
                    LoveFlareFx.mote(level, SIREN, p, Vec3(0.0, -0.045, 0.0))
                }
            }
            else -> {
                // The last ring shrinks back in.
                val t = (age - 100) / 20.0
                // The radius falls from 7 at age 100 to 0 at age 120.
                LoveFlareFx.ring(level, SIREN_PALE, foot, 7.0 * (1.0 - t), 10, phase = age * 0.1)
                if (age % 2 == 0) {
                    val a = age * GOLDEN
                    val r = 3.0 * (1.0 - t)
                    LoveFlareFx.mote(level, SIREN_DEEP, foot.m_82520_(cos(a) * r, 0.9, sin(a) * r), Vec3(0.0, -0.06, 0.0))
                }
            }
        }
    }

    // --- EMBER ---
    // A fire ring spreads over the ground, throws flames outward, a burning
    // heart beats above it, and finally embers and ash sink away.
    private fun ember(level: ServerLevel, origin: Vec3, age: Int) {
        val ground = origin.m_82520_(0.0, 0.12, 0.0)
        val heart = origin.m_82520_(0.0, 1.7, 0.0)
        // Sparks keep rising from the ground.
        if (age < 110 && age % 2 == 0) {
            // This runs under every phase up to age 110, so sparks overlap the spread, the torrent
            // and the heart; radii run 0.8 to 3.52.
            val a = age * GOLDEN
            val r = 0.8 + (age % 9) * 0.34
            val colour = if (age % 6 == 0) EMBER_SPARK else EMBER_DEEP
            LoveFlareFx.mote(level, colour, ground.m_82520_(cos(a) * r, 0.05, sin(a) * r), Vec3(cos(a) * 0.01, 0.055 + (age % 5) * 0.006, sin(a) * 0.01))
        }
        when {
            age < 25 -> {
                // SPREAD: the fire ring widens outward.
                val t = age / 25.0
                LoveFlareFx.ring(level, EMBER_DEEP, ground, 3.5 * t, 12, phase = age * 0.2)
                // The inner ring trails 0.35 behind the outer; the clamp keeps its radius from
                // going negative at ages 0 to 2.
                LoveFlareFx.ring(level, EMBER_RED, ground, (3.5 * t - 0.35).coerceAtLeast(0.0), 6, phase = -age * 0.3)
            }
            age < 45 -> {
                // TORRENT: sixteen flames thrown outward past the ring.
                val t = (age - 25) / 20.0
                repeat(16) { i ->
                    val a = i * PI / 8.0
                    val r = 3.5 + t * 2.5
                    val p = ground.m_82520_(cos(a) * r, 0.08 + t * 0.5, sin(a) * r)
                    LoveFlareFx.mote(level, EMBER_RED, p, Vec3(cos(a) * 0.25, 0.05, sin(a) * 0.25))
                }
            }
            age < 95 -> {
                // THE HEART OF FIRE: a flaming heart hangs above, beating at
                // ticks 45 and 70.
                when (age) {
                    // Each plane skips 0.44 to 0.56 of the outline, and only ages 45 and 70 draw
                    // the heart at all.
                    45, 70 -> { // THE BEAT: both halves of the heart, in two crossed planes.
                        LoveFlareFx.heartArc(level, EMBER_RED, heart, 0.95, 0.0, 0.44, 8, RIGHT, UP)
                        LoveFlareFx.heartArc(level, EMBER_RED, heart, 0.95, 0.56, 1.0, 8, RIGHT, UP)
                        LoveFlareFx.heartArc(level, EMBER_DEEP, heart, 0.95, 0.0, 0.44, 5, FORWARD, UP)
                        LoveFlareFx.heartArc(level, EMBER_DEEP, heart, 0.95, 0.56, 1.0, 5, FORWARD, UP)
                    }
                }
                if (age % 2 == 0) {
                    // The steady trickle running down it.
                    val x = (age % 10 / 10.0 - 0.5) * 0.34
                    // x cycles through ten offsets from −0.17 to 0.136 every 10 ticks, and the
                    // sideways speed is 0.3 of the offset.
                    LoveFlareFx.mote(level, EMBER_SPARK, heart.m_82520_(x, 0.28, 0.0), Vec3(x * 0.3, -0.17, 0.0))
                }
                if (age % 6 == 0) LoveFlareFx.ring(level, EMBER_DEEP, ground, 3.5, 6, phase = age * 0.08)
            }
            else -> {
                // THE COOL: embers and ash sink and spread.
                val t = (age - 95) / 25.0
                repeat(3) { i ->
                    val a = (age * 3 + i) * GOLDEN
                    val r = 0.3 + t * 1.4
                    val colour = if (i == 0) EMBER_ASH else EMBER_DEEP
                    LoveFlareFx.mote(level, colour, origin.m_82520_(cos(a) * r, 1.75 - t * 1.5, sin(a) * r), Vec3(0.0, -0.05, 0.0))
                }
            }
        }
    }

    // --- EMBRACE ---
    // A dark ring spreads, seven tendrils reach for living entities nearby and
    // draw back again, then they dissolve into a rising cloud.
    private fun embrace(level: ServerLevel, origin: Vec3, age: Int) {
        val here = origin.m_82520_(0.0, 0.1, 0.0)
        val roots = 7
        when {
            age < 30 -> { // MANIFEST: a dark ring spreads out.
                val t = age / 30.0
                LoveFlareFx.ring(level, DARK, here, 4.0 * t, 12, phase = -age * 0.12)
            }
            age < 110 -> {
                val g = age < 70                // reaching out, then drawing back
                // t climbs from 0 at age 30 to 1 at age 70, then falls back to 0.025 at age 109,
                // so reaching out and drawing back take 40 ticks each.
                val t = if (g) (age - 30) / 40.0 else 1.0 - (age - 70) / 40.0
                // Targets are looked up again every tick, so the tendrils follow entities that
                // move into, through or out of the box.
                val targets = level.m_6443_(
                    LivingEntity::class.java, AABB.m_165882_(origin, 10.0, 8.0, 10.0),
                ) { it.m_6084_() }
                for (i in 0 until roots) {
                    val a = i * 2.0 * PI / roots
                    // Tendril bases sit 2.2 from the origin, 360/7 degrees apart. For the tip, the
                    // target count is coerced to at least 1 so the modulo never divides by zero,
                    // and getOrNull on an empty list yields null, sending the tendril straight up.
                    // With fewer than seven targets the tendrils share them in turn: three targets
                    // give 0, 1, 2, 0, 1, 2, 0.
                    val base = origin.m_82520_(cos(a) * 2.2, 0.05, sin(a) * 2.2)
                    // Each tendril reaches for a living entity nearby, or straight up if there is none.
                    val tip = targets.getOrNull(i % targets.size.coerceAtLeast(1))?.let {
                        // The tendril aims one block above the target's position and at full reach
                        // (t = 1) stops at 85% of the way from its base.
                        val to = it.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82546_(base)
                        base.m_82549_(to.m_82490_(t * 0.85))
                    } ?: base.m_82520_(0.0, 3.5 * t, 0.0)
                    LoveFlareFx.tentacle(level, TENDRIL, base, tip, i, age, points = 3)
                }
                // A faint glowing ring on the ground every 4 ticks.
                if (age % 4 == 0) LoveFlareFx.ring(level, TENDRIL_GLOW, here, 4.0, 5, phase = age * 0.1)
            }
            else -> { // WITHDRAW: the tendrils dissolve into a rising cloud.
                val t = (age - 110) / 30.0
                LoveFlareFx.cloud(level, TENDRIL_GLOW, origin.m_82520_(0.0, 1.0 + t, 0.0), 5, 2.0, 0.04)
            }
        }
    }

    // --- REQUIEM ---
    // A glass heart is drawn, hangs still, splits into a pink left half and a
    // glass right half, and the halves break into pieces that fall apart.
    private fun requiem(level: ServerLevel, origin: Vec3, age: Int) {
        val centre = origin.m_82520_(0.0, 2.0, 0.0)
        val size = 2.2
        when {
            age < 45 -> {
                // MEND: the heart is drawn in two crossed planes.
                val slice = 1.0 / 45.0
                val from = age * slice
                // Unlike the Vow, the end is taken one slice ahead and capped at 1.0, so the age
                // 44 tick completes the outline itself, from 44/45 to 1.
                val to = ((age + 1) * slice).coerceAtMost(1.0)
                LoveFlareFx.heartArc(level, GLASS, centre, size, from, to, 2, RIGHT, UP)
                LoveFlareFx.heartArc(level, GLASS_DIM, centre, size, from, to, 2, FORWARD, UP)
            }
            // Ages 45 to 59 emit nothing.
            age < 60 -> Unit // SUSPEND
            age < 70 -> {
                // SPLIT: the two halves part sideways and sink slightly, with
                // pink shards dropping from the crack.
                val t = (age - 60) / 10.0
                val gapHalf = 0.55 * t
                // The left half covers 0 to 0.45 of the outline and the right half 0.55 to 1.0;
                // the stretch between is never drawn, which leaves the crack. By age 69 each half
                // has moved 0.495 sideways.
                for ((sign, tiles) in listOf(-1.0 to BREAK_PINK, 1.0 to GLASS)) {
                    val shift = sign * gapHalf
                    LoveFlareFx.heartArc(level, tiles, centre.m_82520_(shift, -t * 0.1, 0.0), size, if (sign < 0) 0.0 else 0.55, if (sign < 0) 0.45 else 1.0, 7, RIGHT, UP)
                    LoveFlareFx.heartArc(level, GLASS_DIM, centre.m_82520_(shift, -t * 0.1, 0.0), size, if (sign < 0) 0.0 else 0.55, if (sign < 0) 0.45 else 1.0, 4, FORWARD, UP)
                }
                if (age % 2 == 0) {
                    // Only even ages reach here, so (age − 60) % 4 is 0 or 2 and h alternates
                    // between −0.28 and 0.
                    val h = ((age - 60) % 4 - 2) * 0.14
                    LoveFlareFx.mote(level, BREAK_PINK, centre.m_82520_(0.0, 0.2 + h, 0.0), Vec3(0.0, -0.05, 0.0))
                }
            }
            else -> {
                // FALL AWAY: each half breaks into three pieces that drift
                // apart and fall, the lower pieces falling faster, while glass
                // dust trails behind each half.
                val t = (age - 70) / 50.0
                // The gap grows from 0.55 at age 70 to 1.95 at age 120.
                val gap = 0.55 + t * 1.4
                for (sign in listOf(-1.0, 1.0)) {
                    val chunks = 3
                    val chunkStart = if (sign < 0.0) 0.0 else 0.55
                    val chunkEnd = if (sign < 0.0) 0.45 else 1.0
                    for (i in 0 until chunks) {
                        // Each half is cut into three stretches of 0.15, on the left 0 to 0.15,
                        // 0.15 to 0.30 and 0.30 to 0.45. At t = 1 the pieces have dropped 1.7,
                        // 1.85 and 2.0.
                        val u = i / chunks.toDouble()
                        val from = chunkStart + (chunkEnd - chunkStart) * u
                        val to = chunkStart + (chunkEnd - chunkStart) * (u + 1.0 / chunks)
                        val jitter = sin(age * 0.16 + i * 1.7) * 0.1
                        val piece = centre.m_82520_(sign * gap + jitter, -t * (1.7 + i * 0.15), sin(age * 0.11 + i) * 0.1)
                        val tint = if (i == 0) BREAK_PINK else GLASS_DIM
                        LoveFlareFx.heartArc(level, tint, piece, size, from, to, 3, RIGHT, UP)
                        LoveFlareFx.heartArc(level, GLASS_DIM, piece, size, from, to, 2, FORWARD, UP)
                    }
                    // Doubling the age and adding the side gives each half its own run of
                    // golden-angle steps, so the two dust trails never share an angle.
                    val n = age * 2 + (if (sign < 0.0) 0 else 1)
                    val a = n * GOLDEN
                    LoveFlareFx.mote(
                        level, GLASS_DIM,
                        centre.m_82520_(sign * (gap - 0.4) + cos(a) * 0.35, -t * 1.5 + sin(a) * 0.3, 0.0),
                        Vec3(sign * 0.02, -0.09, 0.0),
                    )
                }
            }
        }
    }
}

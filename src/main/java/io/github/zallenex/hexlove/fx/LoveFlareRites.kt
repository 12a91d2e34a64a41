package io.github.zallenex.hexlove.fx

import io.github.zallenex.hexlove.item.LoveFlare
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The choreography for the Love's Flares: each call paints one tick of a flare's particle
 * pattern, computed from the player's pose and the tick count.
 *
 * Every position is expressed in the player's own frame — `right` runs across the view, `up` is
 * screen-up and `look` points ahead — so a rite reads the same whichever way the player faces.
 */
object LoveFlareRites {

    private val UP = Vec3(0.0, 1.0, 0.0)
    private val FALLBACK_RIGHT = Vec3(1.0, 0.0, 0.0)

    /** The golden angle in radians, stepped per tick so successive motes spread evenly round a circle. */
    private const val SCATTER = 2.399963

    /**
     * Paint one tick of [flare]'s rite. [elapsed] is measured against a 40-tick rite; beyond that
     * every shape holds its final state.
     */
    fun draw(player: ServerPlayer, flare: LoveFlare, elapsed: Int) {
        val level = player.m_284548_()
        val look = player.m_20154_().m_82541_()
        val sideways = look.m_82537_(UP)
        // Looking straight up or down makes look × UP vanish, so world X stands in for right.
        val right = if (sideways.m_82556_() < 1.0e-4) FALLBACK_RIGHT else sideways.m_82541_()
        // right × look is perpendicular to both, which gives screen-up even when the player looks
        // up or down.
        val up = right.m_82537_(look).m_82541_()
        // A little below the eyes and three quarters of a block ahead of them.
        val anchor = player.m_20182_().m_82520_(0.0, player.m_20192_() - 0.35, 0.0).m_82549_(look.m_82490_(0.75))

        // `at(x, y, z)` is a point that far along `right`, `up` and `look` from the anchor.
        fun at(x: Double, y: Double, z: Double = 0.0): Vec3 =
            anchor
                .m_82549_(right.m_82490_(x))
                .m_82549_(up.m_82490_(y))
                .m_82549_(look.m_82490_(z))

        fun mark(colour: Int, point: Vec3, velocity: Vec3 = Vec3.f_82478_) {
            LoveFlareFx.mote(level, LoveFlareFx.conjure(colour), point, velocity)
        }

        // How far through the 40-tick rite we are, 0 → 1. Every shape is written as a function of this.
        val progress = (elapsed.toDouble() / 40).coerceIn(0.0, 1.0)

        when (flare) {
            // A small heart traced in front of the player, with a rising glint at its centre.
            LoveFlare.BLUSH -> {
                val h = LoveFlareFx.heartPoint(progress)
                mark(ROSE, at(h.f_82479_ * 0.30, h.f_82480_ * 0.30 - 0.05))
                // This fires every sixth tick from tick 0, giving seven glints over a 40-tick
                // rite.
                if (elapsed % 6 == 0) {
                    mark(SHIMMER, at(0.0, 0.10), Vec3(0.0, 0.02, 0.0))
                }
            }

            // A widening spiral, opening like a flower.
            LoveFlare.HEARTBLOOM -> {
                val angle = progress * 3.2 * 2.0 * PI
                val bloom = 0.15 + progress * 0.55
                // Three tiers of petals at different radii and depths, so the bloom has dimension.
                val depth = elapsed % 3
                // depth cycles 0, 1, 2 tick by tick. It scales the bloom by 0.55, 0.85 and 1.15
                // and sets each tier 0.06 further ahead.
                val scale = bloom * (0.55 + depth * 0.3)
                mark(
                    if (depth == 1) VIOLET else PINK,
                    at(cos(angle) * scale, sin(angle) * scale, depth * 0.06),
                )
                if (elapsed % 4 == 0) mark(BLOSSOM, at(0.0, bloom * 0.5))
            }

            // Two opposed motes spiralling inward and sinking.
            LoveFlare.HEARTCORE -> {
                val angle = progress * 5.0 * 2.0 * PI
                // The radius shrinks from 0.9 to 0.1 while the pair makes five turns.
                val radius = 0.9 - progress * 0.8
                val fall = Vec3(0.0, -0.01, 0.0)
                mark(LAVENDER, at(cos(angle) * radius, sin(angle) * radius), fall)
                mark(LAVENDER, at(-cos(angle) * radius, -sin(angle) * radius), fall)
                if (elapsed % 5 == 0) mark(CORE, at(0.0, 0.0, 0.10))
            }

            // A rising shell that throws off sparks.
            LoveFlare.FIREWORKS -> {
                val pop = progress * 1.5
                // The shell climbs from −0.35 to 1.15 along up over the rite.
                mark(WARM, at(sin(progress * 9.0) * 0.10, -0.35 + pop), Vec3(0.0, 0.05, 0.0))
                if (elapsed % 3 == 0) {
                    val a = elapsed * SCATTER
                    mark(
                        SPARK,
                        at(cos(a) * 0.22, -0.35 + pop),
                        Vec3(cos(a) * 0.05, 0.03, sin(a) * 0.05),
                    )
                }
            }

            // A heart written stroke by stroke.
            LoveFlare.VOW -> {
                val line = LoveFlareFx.heartPoint(progress)
                // The clamp makes the nib stop at the end of the outline instead of running past
                // phase 1.
                val ahead = LoveFlareFx.heartPoint((progress + 0.035).coerceAtMost(1.0))
                mark(INK, at(line.f_82479_ * 0.55, line.f_82480_ * 0.55 - 0.1))
                // A brighter nib leads the stroke.
                mark(WARM, at(ahead.f_82479_ * 0.55, ahead.f_82480_ * 0.55 - 0.1, 0.05))
            }

            // Two climbing notes braided around each other.
            LoveFlare.ARIA -> {
                val angle = progress * 4.0 * 2.0 * PI
                val rise = -0.3 + progress * 0.85
                val radius = 0.38
                // Two notes a half-turn apart.
                mark(NOTE, at(cos(angle) * radius, rise, sin(angle) * radius))
                mark(BREATH, at(-cos(angle) * radius, rise, -sin(angle) * radius))
            }

            // A pair of opposed motes on a narrowing orbit, with an occasional falling drip.
            LoveFlare.EMBER -> {
                // The angle is driven by elapsed, not progress, so the orbit keeps spinning after
                // tick 40 while its radius holds at 0.3.
                val angle = elapsed * SCATTER
                val out = 0.85 - progress * 0.55
                mark(EMBER, at(cos(angle) * out, sin(angle) * out))
                mark(ASH, at(cos(angle + PI) * out, sin(angle + PI) * out))
                if (elapsed % 7 == 0) mark(DRIP, at(0.0, -0.1), Vec3(0.0, -0.04, 0.0))
            }

            // A ring at the player's feet, with two curling horns rising in front.
            LoveFlare.EMBRACE -> {
                val angle = elapsed * SCATTER
                val radius = 1.15 - progress * 0.15
                // The ring uses the feet position with world x and z, not the view frame, so it
                // lies level on the ground whichever way the player looks.
                val feet = player.m_20182_()
                mark(
                    if (elapsed % 5 == 0) VINE else TIDE,
                    feet.m_82520_(cos(angle) * radius, 0.05, sin(angle) * radius),
                    Vec3(0.0, 0.005, 0.0),
                )
                val k = progress
                val leaf = 0.2 + k * 0.55
                // Squaring makes the horns barely spread early and curl out late: 0.0875 at
                // halfway and 0.35 at the end.
                val twist = k * k * 0.35
                mark(VIOLET, at(-0.2 - twist, 0.05 + leaf, 0.1))
                mark(VIOLET, at(0.2 + twist, 0.05 + leaf, 0.1))
                if (elapsed % 6 == 0) mark(GLOW, at(0.0, 0.15 + k * 0.4, 0.2))
            }

            // A heart traced whole over the first three quarters, then two halves drifting apart and down.
            LoveFlare.REQUIEM -> {
                if (progress < 0.75) {
                    // Dividing by 0.75 stretches ticks 0 to 29 over the whole outline.
                    val h = LoveFlareFx.heartPoint(progress / 0.75)
                    mark(MOURN, at(h.f_82479_ * 0.5, h.f_82480_ * 0.5 - 0.08))
                } else {
                    // part runs from 0 to 1 over the last quarter. At progress 0.875 it is 0.5,
                    // which puts the halves 0.15 to either side at height 0.025.
                    val part = (progress - 0.75) / 0.25
                    val side = part * 0.30
                    val drop = 0.25 - part * 0.45
                    mark(PARTING, at(-side, drop), Vec3(-0.02, -0.02, 0.0))
                    mark(PARTING, at(side, drop), Vec3(0.02, -0.02, 0.0))
                }
            }
        }
    }

    // Particle colours as RGB.
    private const val ROSE = 0xFF9ECB
    private const val SHIMMER = 0xFFE3F1
    private const val VIOLET = 0xC77DFF
    private const val PINK = 0xFF5FB0
    private const val LAVENDER = 0xB66CFF
    private const val BLOSSOM = 0xFFD6EC
    private const val CORE = 0xFFF0FF
    private const val WARM = 0xFFD45A
    private const val SPARK = 0xFF4F8F
    private const val INK = 0xFF7FC0
    private const val NOTE = 0x5FC6FF
    private const val BREATH = 0xBFF0FF
    private const val EMBER = 0xFF2A2A
    private const val ASH = 0x8D1025
    private const val DRIP = 0xFF9A50
    private const val TIDE = 0x4A2A55
    private const val VINE = 0x9B30D9
    private const val GLOW = 0xFFB0FF
    private const val MOURN = 0xE8E8F2
    private const val PARTING = 0xFFB8C8
}

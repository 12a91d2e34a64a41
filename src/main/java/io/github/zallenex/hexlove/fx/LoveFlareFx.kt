package io.github.zallenex.hexlove.fx

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Server-side particle helpers for the Love's Flares. Every shape is built from single conjure
 * motes sent with `sendParticles`, coloured any way the caller likes.
 */
object LoveFlareFx {

    private val UP = Vec3(0.0, 1.0, 0.0)
    private val AXIS_X = Vec3(1.0, 0.0, 0.0)
    private val AXIS_Z = Vec3(0.0, 0.0, 1.0)

    /** A conjure mote in [rgb]. */
    fun conjure(rgb: Int): ConjureParticleOptions = ConjureParticleOptions(rgb)

    /**
     * One mote. `count = 0` is sendParticles' trick for emitting exactly one particle whose
     * position and velocity are taken literally, where a positive count turns the call into a
     * Gaussian cloud around the position. Pass a non-zero [velocity] and the mote drifts.
     *
     * [force] sends the mote to every player in the level with the long-distance flag set, so
     * viewers beyond the normal particle range still see it.
     */
    fun mote(
        level: ServerLevel,
        colour: ParticleOptions,
        pos: Vec3,
        velocity: Vec3 = Vec3.f_82478_,
        force: Boolean = false,
    ) {
        if (!force) {
            level.m_8767_(colour, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0)
            return
        }
        // Forced motes are sent once per player in the level, so the cost grows with the player
        // count.
        for (viewer in level.m_6907_()) {
            level.m_8624_(
                viewer, colour, true,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0,
            )
        }
    }

    /** A Gaussian blob of [count] motes around [pos], with [spread] on each axis and the given [speed]. */
    fun cloud(level: ServerLevel, colour: ParticleOptions, pos: Vec3, count: Int, spread: Double, speed: Double) {
        level.m_8767_(colour, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, spread, spread, spread, speed)
    }

    /** Points around a horizontal ring, each mote drifting upward at [rise]. */
    fun ring(
        level: ServerLevel,
        colour: ParticleOptions,
        centre: Vec3,
        radius: Double,
        points: Int,
        phase: Double = 0.0,
        rise: Double = 0.0,
    ) {
        // Points sit 2π/points apart, starting at phase, so 8 points land 45° apart. Zero points
        // draws nothing.
        repeat(points) { i ->
            val angle = phase + i * 2.0 * PI / points
            val pos = centre.m_82520_(cos(angle) * radius, 0.0, sin(angle) * radius)
            mote(level, colour, pos, Vec3(0.0, rise, 0.0))
        }
    }

    /**
     * A spiral: [points] motes winding [turns] times around the vertical through [base], widening
     * out to [radius] as they climb to [height].
     */
    fun spiral(
        level: ServerLevel,
        colour: ParticleOptions,
        base: Vec3,
        radius: Double,
        height: Double,
        turns: Double,
        points: Int,
        phase: Double = 0.0,
    ) {
        repeat(points) { i ->
            val t = (i + 1).toDouble() / points
            val angle = phase + t * turns * 2.0 * PI
            val pos = base.m_82520_(cos(angle) * radius * t, height * t, sin(angle) * radius * t)
            mote(level, colour, pos)
        }
    }

    /** Motes strung from [from] to [to], inclusive of both ends. */
    fun beam(level: ServerLevel, colour: ParticleOptions, from: Vec3, to: Vec3, points: Int) {
        val link = to.m_82546_(from)
        // points counts segments, which gives points + 1 motes. With 4, they sit at 0, 0.25, 0.5,
        // 0.75 and 1 of the way along.
        repeat(points + 1) { i ->
            mote(level, colour, from.m_82549_(link.m_82490_(i.toDouble() / points)))
        }
    }

    /**
     * A point on the heart curve `x = 16sin³t, y = 13cos t − 5cos 2t − 2cos 3t − cos 4t` at phase
     * [t] (one full outline over 0..1), shrunk and raised so the heart sits about the origin.
     */
    fun heartPoint(t: Double): Vec3 {
        val a = t * 2.0 * PI
        val s = sin(a)
        val x = 16.0 * s * s * s
        val y = 13.0 * cos(a) - 5.0 * cos(2.0 * a) - 2.0 * cos(3.0 * a) - cos(4.0 * a)
        // Raw x spans ±16 and raw y runs from about −17 to 12, so dividing by 17 keeps the shape
        // within about a block, and the lift centres it. t = 0 gives the top notch at (0, ≈0.64),
        // and t = 0.5 gives the point at (0, −0.65).
        return Vec3(x / 17.0, y / 17.0 + 0.35, 0.0)
    }

    /**
     * The stretch of the heart outline between phases [from] and [to], drawn around [centre] in
     * the plane spanned by [right] and [up].
     */
    fun heartArc(
        level: ServerLevel,
        colour: ParticleOptions,
        centre: Vec3,
        scale: Double,
        from: Double,
        to: Double,
        points: Int,
        right: Vec3,
        up: Vec3,
        velocity: Vec3 = Vec3.f_82478_,
    ) {
        // This guards the division by points below, so a zero or negative count draws nothing.
        if (points <= 0) return
        repeat(points + 1) { i ->
            val t = from + (to - from) * i / points
            val p = heartPoint(t)
            mote(
                level, colour,
                centre
                    .m_82549_(right.m_82490_(p.f_82479_ * scale))
                    .m_82549_(up.m_82490_(p.f_82480_ * scale)),
                velocity,
            )
        }
    }

    /** The heart outline drawn in two perpendicular vertical planes through [centre]. */
    fun crossedHeart(
        level: ServerLevel,
        colour: ParticleOptions,
        centre: Vec3,
        scale: Double,
        from: Double = 0.0,
        to: Double = 1.0,
        points: Int = 16,
        velocity: Vec3 = Vec3.f_82478_,
    ) {
        // Each plane gets half the points, with at least one segment. So 16 gives 9 motes per
        // plane, and 0 or 1 still draws in both planes.
        val half = (points / 2).coerceAtLeast(1)
        heartArc(level, colour, centre, scale, from, to, half, AXIS_X, UP, velocity)
        heartArc(level, colour, centre, scale, from, to, half, AXIS_Z, UP, velocity)
    }

    /** A swaying tentacle of motes from [base] toward [tip]; [seed] and [age] drive the sway. */
    fun tentacle(level: ServerLevel, colour: ParticleOptions, base: Vec3, tip: Vec3, seed: Int, age: Int, points: Int) {
        val axis = tip.m_82546_(base)
        var perp = axis.m_82537_(UP)
        // When the tentacle points straight up or down, its cross product with UP vanishes, so X
        // stands in to give the sway a direction.
        if (perp.m_82556_() < 1.0e-4) perp = AXIS_X
        perp = perp.m_82541_()
        repeat(points + 1) { i ->
            val t = i.toDouble() / points
            // Scaling by t pins the base and lets the sway grow to 0.45 at the tip. The 1.5π spans
            // three quarters of a wave along the length, and age shifts the wave each tick.
            val flex = sin(t * PI * 1.5 + age * 0.18 + seed) * 0.45 * t
            mote(level, colour, base.m_82549_(axis.m_82490_(t)).m_82549_(perp.m_82490_(flex)))
        }
    }
}

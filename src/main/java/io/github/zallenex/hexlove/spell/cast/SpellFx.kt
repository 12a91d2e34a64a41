package io.github.zallenex.hexlove.spell.cast

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.soul.SoulThreadColours
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.ThreadMods
import io.github.zallenex.hexlove.spell.TrailStyle
import net.minecraft.core.particles.ParticleOptions
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.phys.Vec3
import kotlin.math.abs

/**
 * Colour and particle shortcuts for spell effects, all palette-derived
 * so a spell looks like the souls that cast it. Cast colours can be
 * overridden through the `colour.core` / `colour.shell` flags.
 */
object SpellFx {

    const val COLOUR_CORE_FLAG = "colour.core"
    const val COLOUR_SHELL_FLAG = "colour.shell"

    /** Packed RGB for the spell, weighted by thread count (core x2). */
    fun colourOf(spell: Spell): Int {
        var r = 0.0
        var g = 0.0
        var b = 0.0
        var w = 0.0
        // Channels are averaged separately, so each result stays within 0..255.
        fun add(donorId: ResourceLocation, weight: Double) {
            val c = SoulThreadColours.primary(donorId)
            r += ((c shr 16) and 0xFF) * weight
            g += ((c shr 8) and 0xFF) * weight
            b += (c and 0xFF) * weight
            w += weight
        }
        // The core counts twice. A red core with one blue mod gives r 510/3 = 170 and b 255/3 =
        // 85, which is 0xAA0055.
        add(spell.core.donor, 2.0)
        for (mod in spell.mods) add(mod.donor, 1.0)
        if (w <= 0.0) return 0xB86EE0
        return (((r / w).toInt() shl 16) or ((g / w).toInt() shl 8) or (b / w).toInt())
    }

    /** Packed RGB of the core material alone. */
    fun coreColourOf(spell: Spell): Int = SoulThreadColours.primary(spell.core.donor)

    /** Core RGB as set by the cast-time flag, else the natural colour. */
    fun castCore(ctx: SpellCtx): Int {
        val d = ctx.flags[COLOUR_CORE_FLAG]
        // Flags hold Doubles. A packed 24-bit RGB is an exact integer in a double, so toInt
        // returns it unchanged.
        return if (d != null) d.toInt() else coreColourOf(ctx.spell)
    }

    /** Shell RGB as set by the cast-time flag, else the natural blend. */
    fun castShell(ctx: SpellCtx): Int {
        val d = ctx.flags[COLOUR_SHELL_FLAG]
        return if (d != null) d.toInt() else colourOf(ctx.spell)
    }

    /** Bit mask of the trail styles of the spell's threads. */
    fun trailMask(spell: Spell): Int {
        var mask = 0
        for (t in spell.allThreads) {
            val style = ThreadMods.of(t.donor).trail
            // The bit index is the style's ordinal, so reordering TrailStyle changes every mask.
            // NONE never sets a bit.
            if (style != TrailStyle.NONE) mask = mask or (1 shl style.ordinal)
        }
        return mask
    }

    /** [trailMask] plus any cast-time trail flags. */
    fun trailMask(ctx: SpellCtx): Int {
        val extra = ctx.flags[EXTRA_TRAIL_FLAG]?.toInt() ?: 0
        // Flags can only add styles this way, never remove ones the threads give.
        return trailMask(ctx.spell) or extra
    }

    const val EXTRA_TRAIL_FLAG = "trail.extra"

    /** Adds a trail style for this cast only. */
    fun addTrail(ctx: SpellCtx, style: TrailStyle) {
        val bits = (ctx.flags[EXTRA_TRAIL_FLAG]?.toInt() ?: 0) or (1 shl style.ordinal)
        ctx.flags[EXTRA_TRAIL_FLAG] = bits.toDouble()
    }

    /** Shape of the spell: the highest shape among its threads. */
    fun shapeOf(spell: Spell): SpellShape {
        // The ordinal order of SpellShape is the ranking. A spell with no threads falls back to
        // ORB.
        val top = spell.allThreads.maxOfOrNull { ThreadMods.of(it.donor).shape.ordinal }
        return if (top != null) SpellShape.entries[top] else SpellShape.ORB
    }

    /** Burst of the material's coloured dust around a point. */
    fun burst(level: ServerLevel, at: Vec3, colour: Int, count: Int, spread: Double) {
        level.sendParticles(ConjureParticleOptions(colour), at.x, at.y, at.z,
            count, spread, spread, spread, 0.05)
    }

    /**
     * A wobbling point-run from [from] to [to]. [tStart]..[tEnd] is the
     * sub-range of the line emitted this wave, with the wobble
     * interpolated across it.
     */
    fun emitBeamWave(
        level: ServerLevel, from: Vec3, to: Vec3, tStart: Double, tEnd: Double,
        rng: RandomSource, particle: ParticleOptions, pointsPerWave: Int,
        wobbleStart: Double, wobbleEnd: Double,
    ) {
        val axis = to.subtract(from)
        // The clamp keeps coincident endpoints from dividing by zero.
        val length = maxOf(axis.length(), 1.0e-3)
        val dir = axis.scale(1.0 / length)
        val global = Vec3(0.0, 1.0, 0.0)
        val sideRaw = dir.cross(global)
        // A vertical beam makes the cross with up zero, so the x axis is used as the side instead.
        val side = if (sideRaw.lengthSqr() < 1.0e-6) Vec3(1.0, 0.0, 0.0) else sideRaw.normalize()
        val up = dir.cross(side).normalize()
        for (i in 0 until pointsPerWave) {
            // Points sit at slot midpoints. Four points give 0.125, 0.375, 0.625 and 0.875, so
            // adjacent waves never repeat a boundary point.
            val local = (i + 0.5) / pointsPerWave
            val t = tStart + (tEnd - tStart) * local
            // Wobble follows the position on the whole beam, not within this wave, so it ramps
            // smoothly across waves.
            val w = wobbleStart + (wobbleEnd - wobbleStart) * t
            val ox = (rng.nextDouble() - 0.5) * 2.0 * w
            val oy = (rng.nextDouble() - 0.5) * 2.0 * w
            // It scales the unnormalised axis, so t is a fraction of the full length.
            val p = from.add(axis.scale(t)).add(side.scale(ox)).add(up.scale(oy))
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }

    /** Ring of coloured particles around [axis], centred on [at]. */
    fun ring(level: ServerLevel, at: Vec3, axis: Vec3, radius: Double, colour: Int, points: Int) {
        // The reference is chosen far from parallel to the axis so both crosses are non-zero. A
        // zero axis still yields no ring.
        val ref = if (abs(axis.y) < 0.9) Vec3(0.0, 1.0, 0.0) else Vec3(1.0, 0.0, 0.0)
        val u = axis.cross(ref).normalize()
        val v = axis.cross(u).normalize()
        val particle = ConjureParticleOptions(colour)
        for (i in 0 until points) {
            val a = i * (2.0 * Math.PI / points)
            val p = at.add(u.scale(radius * kotlin.math.cos(a))).add(v.scale(radius * kotlin.math.sin(a)))
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0)
        }
    }
}

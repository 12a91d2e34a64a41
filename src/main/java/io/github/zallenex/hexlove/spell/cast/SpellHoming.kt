package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

/**
 * Steers whatever's in the vessel toward a target. Beams carry no
 * motion, so they claim a per-tick aim point instead, the highest
 * priority claim winning.
 */
object SpellHoming {

    /**
     * The higher value wins a beam's aim for the tick.
     */
    const val PRIORITY_BAT = 1.0

    const val PRIORITY_ZOMBIFIED_PIGLIN = 2.0

    const val PRIORITY_WOLF = 3.0

    const val PRIORITY_SHULKER = 4.0

    private const val AIM_X = "beam.aim.x"
    private const val AIM_Y = "beam.aim.y"
    private const val AIM_Z = "beam.aim.z"
    private const val AIM_PRIORITY = "beam.aim.pri"
    private const val AIM_TICK = "beam.aim.tick"

    /**
     * Steers the vessel's motion toward [target] by [pull] (0..1 blend
     * per tick at a constant speed). A beam carries no motion, so its
     * aim point is claimed instead (per-tick priority arbitration).
     */
    fun steer(
        ctx: SpellCtx,
        motile: Motile,
        target: LivingEntity,
        pull: Double,
        priority: Double,
        ignoreDropGate: Boolean = false,
    ) {
        // A bolt may have homing switched off, unless the caller bypasses that gate.
        if (!ignoreDropGate && motile is SpellBoltEntity && !motile.homingAllowed) return
        // This aims at the middle of the target's bounding box, not its feet.
        val aim = target.position().add(0.0, target.bbHeight * 0.5, 0.0)
        if (ctx.spell.form == SpellForm.BEAM) {
            claimBeamAim(ctx, motile, aim, priority)
            return
        }
        val speed = motile.currentVelocity().length()
        // A still vessel is left alone, since it has no direction to bend. The speed is kept
        // unchanged below.
        if (speed < 1.0e-4) return
        val toTarget = aim.subtract(motile.currentPos())
        if (toTarget.lengthSqr() < 1.0e-6) return
        val current = motile.currentVelocity().normalize()
        // Pull 0 keeps the heading and 1 turns straight at the target. At 0.25 the new direction
        // is three parts old to one part toward the target.
        val blended = current.scale(1.0 - pull).add(toTarget.normalize().scale(pull))
        // Opposite directions at pull 0.5 cancel out.
        if (blended.lengthSqr() < 1.0e-6) return
        motile.setVelocity(blended.normalize().scale(speed))
    }

    /** A beam's steered aim point, while one is claimed for this tick. */
    fun beamAim(ctx: SpellCtx, age: Int): Vec3? {
        // A claim counts only on the tick it was made, so a stale aim from an earlier tick is
        // ignored.
        if ((ctx.flags[AIM_TICK]?.toInt() ?: -1) != age) return null
        val x = ctx.flags[AIM_X] ?: return null
        val y = ctx.flags[AIM_Y] ?: return null
        val z = ctx.flags[AIM_Z] ?: return null
        return Vec3(x, y, z)
    }

    private fun claimBeamAim(ctx: SpellCtx, motile: Motile, aim: Vec3, priority: Double) {
        val sameTick = (ctx.flags[AIM_TICK]?.toInt() ?: -1) == motile.age
        // On equal priority the first claim of the tick stands.
        if (sameTick && (ctx.flags[AIM_PRIORITY] ?: 0.0) >= priority) return
        ctx.flags[AIM_TICK] = motile.age.toDouble()
        ctx.flags[AIM_PRIORITY] = priority
        ctx.flags[AIM_X] = aim.x
        ctx.flags[AIM_Y] = aim.y
        ctx.flags[AIM_Z] = aim.z
    }
}

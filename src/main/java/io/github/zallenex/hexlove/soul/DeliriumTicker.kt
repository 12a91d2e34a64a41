package io.github.zallenex.hexlove.soul

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.behavior.BehaviorController
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.registry.HexloveSounds

import java.util.WeakHashMap

import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Mob

/**
 * Runs an unstable grafted mob's delirium. Fits are rolled one after
 * another, each lasting its duration; a new fit is announced with a sound
 * and a flare. A seizure fit runs the [DeliriumSeizure] phases instead of
 * the usual particle leak. Every so often the mob knits back a point of
 * health.
 */
object DeliriumTicker {
    /**
     * remaining counts ticks down to the next roll; age counts up from 0 and selects the seizure
     * phase.
     */
    private class Bout(var fit: DeliriumFit, var remaining: Int, var age: Int)

    /**
     * Weak keys let the entries of unloaded mobs drop out. forget() removes an entry at once.
     */
    private val bouts = WeakHashMap<Mob, Bout>()

    private const val LEAK_INTERVAL = 4

    private const val FLARE_MOTES = 14

    /** Ticks between each point of health knitted back. */
    private const val KNIT_INTERVAL = 200

    private const val KNIT_AMOUNT = 1f

    /** The current fit's diet, if this mob has a bout running. */
    fun currentDiet(mob: Mob): io.github.zallenex.hexlove.soul.DeliriumDiet? =
        bouts[mob]?.fit?.diet

    fun forget(mob: Mob) {
        bouts.remove(mob)
    }

    fun tick(level: ServerLevel, mob: Mob, graft: GraftState) {
        // The first fit has no previous fit, so it starts without the shift sound or flare.
        val bout = bouts[mob] ?: begin(level, mob, graft, null)
        if (bout.fit.special == SpecialFit.SEIZURE) {
            runSeizure(level, mob, bout)
        } else {
            leak(level, mob, bout)
        }
        knitBack(mob)
        // The age and countdown update after this tick's effects, so the new bout's effects start
        // on the next tick.
        ++bout.age
        if (--bout.remaining <= 0) {
            // Roll the next fit, starting from this one.
            begin(level, mob, graft, bout.fit)
        }
    }

    private fun begin(
        level: ServerLevel,
        mob: Mob,
        graft: GraftState,
        previous: DeliriumFit?,
    ): Bout {
        val rng = level.f_46441_
        val fit = Delirium.roll(rng, previous)
        // The seizure length must equal TOTAL_TICKS or the runSeizure phases would be cut off or
        // overrun.
        val durationTicks = if (fit.special == SpecialFit.SEIZURE) {
            DeliriumSeizure.TOTAL_TICKS
        } else {
            fit.durationTicks
        }
        val bout = Bout(fit, durationTicks, 0)
        bouts[mob] = bout
        BehaviorController.applyDelirium(mob, fit, graft)
        if (previous != null) {
            level.m_6263_(
                null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                HexloveSounds.SOUL_THREAD_DELIRIUM_SHIFT.value,
                SoundSource.HOSTILE, 0.8f, 0.85f + level.f_46441_.m_188501_() * 0.3f,
            )
            flare(level, mob)
        }
        return bout
    }

    /** Brief bloom of palette motes when one fit gives way to the next. */
    private fun flare(level: ServerLevel, mob: Mob) {
        val rng = level.f_46441_
        for (i in 0 until FLARE_MOTES) {
            val color = DeliriumSeizure.PALETTE[rng.m_188503_(DeliriumSeizure.PALETTE.size)]
            level.m_8767_(
                ConjureParticleOptions(color),
                mob.m_20185_() + (rng.m_188500_() - 0.5) * mob.m_20205_() * 1.4,
                mob.m_20186_() + rng.m_188500_() * mob.m_20206_(),
                mob.m_20189_() + (rng.m_188500_() - 0.5) * mob.m_20205_() * 1.4,
                1, 0.0, 0.0, 0.0, 0.09,
            )
        }
    }

    private fun runSeizure(level: ServerLevel, mob: Mob, bout: Bout) {
        when {
            bout.age < DeliriumSeizure.WINDUP_TICKS ->
                DeliriumSeizure.windUp(level, mob, bout.age)
            bout.age == DeliriumSeizure.WINDUP_TICKS ->
                DeliriumSeizure.burst(level, mob)
            else ->
                DeliriumSeizure.afterglow(
                    level, mob, bout.age - DeliriumSeizure.WINDUP_TICKS - 1,
                )
        }
    }

    private fun leak(level: ServerLevel, mob: Mob, bout: Bout) {
        // Adding m_19879_() staggers mobs so they don't all leak on the same tick; each mob leaks
        // every fourth tick.
        if ((bout.age + mob.m_19879_()) % LEAK_INTERVAL != 0) return
        val rng = level.f_46441_
        val color = DeliriumSeizure.PALETTE[rng.m_188503_(DeliriumSeizure.PALETTE.size)]
        level.m_8767_(
            ConjureParticleOptions(color),
            mob.m_20185_() + (rng.m_188500_() - 0.5) * mob.m_20205_(),
            mob.m_20186_() + rng.m_188500_() * mob.m_20206_(),
            mob.m_20189_() + (rng.m_188500_() - 0.5) * mob.m_20205_(),
            1, 0.0, 0.02, 0.0, 0.01,
        )
    }

    private fun knitBack(mob: Mob) {
        // One point every 200 ticks, skipped once m_21223_ has reached m_21233_.
        if (mob.f_19797_ % KNIT_INTERVAL != 0) return
        if (mob.m_21223_() >= mob.m_21233_()) return
        mob.m_5634_(KNIT_AMOUNT)
    }
}

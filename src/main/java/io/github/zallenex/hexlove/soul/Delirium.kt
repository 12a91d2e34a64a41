package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.Desire

import net.minecraft.util.RandomSource

/**
 * Rolls the fits of a mindbroken mob: a seizure, one of the special fits, or
 * a few ordinary desires, each with an independently rolled diet.
 */
object Delirium {

    /** Fit length in ticks, 13 to 52 seconds. */
    const val MIN_FIT_TICKS = 260
    const val MAX_FIT_TICKS = 1040

    private const val MIN_DESIRES = 2
    private const val MAX_DESIRES = 3

    /** Percent chance that a new fit is a seizure. */
    private const val SEIZURE_CHANCE = 4

    /** Percent chance that a new fit is one of the other specials. */
    private const val SPECIAL_CHANCE = 22

    private val ORDINARY = listOf(
        Desire.DEVOUR_LIVING,
        Desire.HUNT_PLAYER,
        Desire.HUNT_UNDEAD,
        Desire.RANGED_VOLLEY,
        Desire.PROTECT_VILLAGERS,
        Desire.DETONATE,
        Desire.RAM,

        Desire.PANIC_WHEN_HURT,
        Desire.FEAR_PLAYER,
        Desire.FEAR_UNDEAD,
        Desire.SHUN_GAZE,
        Desire.AVOID_WATER,
        Desire.HERD,

        Desire.SEEK_WATER,
        Desire.SEEK_SHADE,
        Desire.SEEK_SHELTER,
        Desire.CLIMB,
        Desire.GRAZE,
        Desire.HOARD_GOLD,
    )

    private val SPECIALS = listOf(
        SpecialFit.RUT,
        SpecialFit.ADORE,
        SpecialFit.SPITE,
        SpecialFit.LUCID,
        SpecialFit.WEEP,
    )

    fun roll(random: RandomSource, previous: DeliriumFit?): DeliriumFit {
        // The + 1 lets MAX_FIT_TICKS itself be rolled.
        val delirium = MIN_FIT_TICKS + random.m_188503_(MAX_FIT_TICKS - MIN_FIT_TICKS + 1)
        // Diet is rolled independently of the fit.
        val diet = rollDiet(random)
        val roll = random.m_188503_(100)

        // Seizure cannot follow seizure.
        if (roll < SEIZURE_CHANCE && previous?.special != SpecialFit.SEIZURE) {
            return DeliriumFit(SpecialFit.SEIZURE, emptySet(), diet, delirium)
        }

        if (roll < SEIZURE_CHANCE + SPECIAL_CHANCE) {
            return DeliriumFit(drawSpecial(random, previous?.special), emptySet(), diet, delirium)
        }

        // An ordinary fit should not repeat the previous fit's desires.
        return DeliriumFit(null, drawDesires(random, previous), diet, delirium)
    }

    private fun drawSpecial(random: RandomSource, previous: SpecialFit?): SpecialFit {
        val pool = SPECIALS
        val chosen = pool[random.m_188503_(pool.size)]
        if (chosen != previous) return chosen
        // The offset is between 1 and size - 1, so the index never wraps back to the chosen entry.
        // With 5 specials and index 2, the result is 3, 4, 0 or 1.
        return pool[(pool.indexOf(chosen) + 1 + random.m_188503_(pool.size - 1)) % pool.size]
    }

    private fun drawDesires(random: RandomSource, previous: DeliriumFit?): Set<Desire> {
        val count = MIN_DESIRES + random.m_188503_(MAX_DESIRES - MIN_DESIRES + 1)
        val out = LinkedHashSet<Desire>(count)
        var guard = 0
        // Duplicate draws do not grow the set, and the guard caps draws at 32, so the result can
        // hold fewer than count desires.
        while (out.size < count && guard++ < 32) out.add(ORDINARY[random.m_188503_(ORDINARY.size)])
        // This also holds when the previous fit was a special, since previous?.desires is then
        // empty.
        if (previous?.special == null && out == previous?.desires) {
            out.add(ORDINARY[random.m_188503_(ORDINARY.size)])
        }
        return out
    }

    private fun rollDiet(random: RandomSource): DeliriumDiet = when (random.m_188503_(10)) {
        0, 1, 2 -> DeliriumDiet.NONE
        3, 4, 5 -> DeliriumDiet.DONOR
        6, 7 -> DeliriumDiet.HERBIVORE
        else -> DeliriumDiet.GLUTTON
    }
}

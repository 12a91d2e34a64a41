package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.soul.ThreadTruce

import net.minecraft.world.entity.Mob

/**
 * A [HuntGoal] on players the mob holds no truce with ([ThreadTruce]), which only
 * rarely decides to start.
 */
class StalkPlayerGoal(mob: Mob, radius: Double) : HuntGoal(
    mob,
    radius,
    { h -> Quarry.PLAYERS(h) && !ThreadTruce.holds(mob, h) },
) {
    private companion object {
        /** 1-in-N chance per start check to actually engage. */
        const val RARE_LOOK = 8
    }

    override fun m_8036_(): Boolean {
        // Rolls before the parent check, so only about one call in eight reaches HuntGoal's own
        // search.
        if (mob.m_217043_().m_188503_(RARE_LOOK) != 0) return false
        return super.m_8036_()
    }
}

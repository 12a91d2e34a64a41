package io.github.zallenex.hexlove.behavior.goals

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob

/**
 * Hunts like [HuntGoal], but only while it is not daylight where the mob stands;
 * at dawn it ceases, wherever it is.
 */
class NightHuntGoal(
    mob: Mob,
    radius: Double,
    isQuarry: (LivingEntity) -> Boolean
) : HuntGoal(mob, radius, isQuarry) {

    /**
     * The light check runs first, so the hunt's own search is skipped by day.
     */
    override fun canUse(): Boolean = !isDaylightHere() && super.canUse()

    /**
     * Daylight also ends a hunt that is already running.
     */
    override fun canContinueToUse(): Boolean = !isDaylightHere() && super.canContinueToUse()

    /** Daylight once the mob's light-dependent value reaches one half. */
    private fun isDaylightHere(): Boolean = mob.getLightLevelDependentMagicValue() >= 0.5f
}

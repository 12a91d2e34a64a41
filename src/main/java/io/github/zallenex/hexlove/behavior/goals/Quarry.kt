/*
 * Ready-made entity filters that hunting and fleeing goals take as their quarry test.
 */
package io.github.zallenex.hexlove.behavior.goals

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.player.Player

/** Stock quarry tests for hunting and fleeing goals. */
object Quarry {
    /** Players that can be hurt: not spectators, not instabuilders. */
    val PLAYERS: (LivingEntity) -> Boolean = { it is Player && !it.m_5833_() && !it.m_150110_().f_35934_ }

    /**
     * BehaviorController's DEVOUR_LIVING hunt uses the negation of this same test.
     */
    val UNDEAD: (LivingEntity) -> Boolean = { it.m_6336_() == MobType.f_21641_ }
}

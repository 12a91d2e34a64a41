package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Moves the mob towards a caller and keeps looking at it.
 *
 * The caller is taken from [callerSupplier] when the goal starts; once it dies, the goal
 * stops. Within a distance of 2 blocks the mob halts instead of pursuing.
 */
class SirenLureGoal(
    private val mob: Mob,
    private val callerSupplier: () -> LivingEntity?,
    private val speed: Double = 1.0,
) : Goal(), HexloveGoal {

    private var caller: LivingEntity? = null

    init {
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        // The supplier is consulted only when starting, so a different caller is not picked up
        // mid-run.
        val c = callerSupplier() ?: return false
        caller = c
        return true
    }

    override fun m_8045_(): Boolean = caller?.m_6084_() == true

    override fun m_8041_() {
        caller = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val c = caller ?: return
        mob.m_21563_().m_24960_(c, 30f, 30f)
        // Squared distance: 4.0 is 2 blocks squared, the halt distance from the class doc.
        if (mob.m_20280_(c) > 4.0) mob.pursue(c, speed)
        else mob.m_21573_().m_26573_()
    }
}

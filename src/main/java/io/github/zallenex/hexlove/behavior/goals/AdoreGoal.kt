/*
 * Binds a mob to the nearest company that nearestCompany finds within RADIUS. m_8036_ picks it,
 * m_8045_ keeps going while isCompany still holds, m_8037_ faces and follows it, and m_8041_
 * clears the state and stops navigation.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

class AdoreGoal(private val mob: Mob) : Goal(), HexloveGoal {

    private var beloved: LivingEntity? = null
    private var ticks = 0

    /**
     * Mobs for which hopsInsteadOfWalking is true claim only the LOOK flag, which leaves MOVE free
     * for other goals.
     */
    init {
        m_7021_(
            if (mob.hopsInsteadOfWalking()) {
                EnumSet.of(Flag.LOOK)
            } else {
                EnumSet.of(Flag.MOVE, Flag.LOOK)
            }
        )
    }

    override fun m_8036_(): Boolean {
        beloved = nearestCompany(mob, RADIUS)
        return beloved != null
    }

    override fun m_8045_(): Boolean {
        val target = beloved ?: return false
        return isCompany(mob, target)
    }

    override fun m_8041_() {
        beloved = null
        ticks = 0
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val beloved = this.beloved ?: return
        mob.m_21563_().m_24960_(beloved, 30.0f, 30.0f)

        // The check compares against CLOSE squared, so pursuit stops within 2.4 blocks and
        // navigation halts there.
        if (mob.m_20280_(beloved) > CLOSE * CLOSE) {
            mob.pursue(beloved, SPEED)
        } else {
            mob.m_21573_().m_26573_()
        }

        // With HEART_INTERVAL at 18, particles spawn on ticks 18, 36 and so on, and m_8041_ resets
        // ticks to 0.
        ticks++
        if (ticks % HEART_INTERVAL == 0) {
            val level = mob.m_9236_() as? ServerLevel ?: return
            level.m_8767_(
                ParticleTypes.f_123750_,
                mob.m_20185_(),
                mob.m_20186_() + mob.m_20206_() + 0.2,
                mob.m_20189_(),
                2,
                0.25,
                0.1,
                0.25,
                0.0,
            )
        }
    }

    private companion object {
        const val RADIUS = 16.0
        const val CLOSE = 2.4
        const val SPEED = 1.0
        const val HEART_INTERVAL = 18
    }
}

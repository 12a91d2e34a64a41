/*
 * Picks a target for a bonded mob from the entities the owner last dealt with, checking range,
 * recency and BondGate. m_8036_ stores the candidate, and m_8056_ hands it to m_6710_ and then
 * clears it, so the two must run in that order. m_8045_ checks the entity returned by m_5448_
 * against the same leash and BondGate rules each time it runs.
 */
package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.bond.BondGate
import io.github.zallenex.hexlove.config.HexloveServerConfig

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Targets whoever recently fought the owner, as long as the owner stays within the
 * combat leash and the bond does not forbid targeting them.
 */
class AssistOwnerTargetGoal(
    private val mob: Mob,
    private val ownerSupplier: () -> LivingEntity?,
    private val config: () -> HexloveServerConfig.Love,
) : Goal(), HexloveGoal {

    private var candidate: LivingEntity? = null
    /**
     * Level time is captured at construction, and any grudge older than the bond's age is ignored,
     * so fights from before this goal existed never count.
     */
    private val bondBegan: Long = mob.m_9236_().m_46467_()

    init {
        m_7021_(EnumSet.of(Flag.TARGET))
    }

    override fun m_8036_(): Boolean {
        val owner = ownerSupplier() ?: return false
        val limits = config()
        val leash = limits.combatLeashDistance
        if (mob.m_20280_(owner) > leash * leash) return false

        val candidate = freshGrudge(owner, limits.grudgeMemoryTicks) ?: return false
        if (candidate === mob || candidate === owner) return false

        return if (BondGate.forbidsTargeting(mob, candidate)) {
            false
        } else {
            this.candidate = candidate
            true
        }
    }

    override fun m_8045_(): Boolean {
        val owner = ownerSupplier() ?: return false
        val current = mob.m_5448_() ?: return false
        if (!current.m_6084_() || current === owner) return false

        val limits = config()
        val around = limits.combatLeashDistance
        if (mob.m_20280_(owner) > around * around) return false
        return !BondGate.forbidsTargeting(mob, current)
    }

    private fun freshGrudge(owner: LivingEntity, memory: Int): LivingEntity? {
        val bonded = mob.m_9236_().m_46467_() - bondBegan

        val lastHit = owner.m_21214_()
        // The entity from m_21214_ is tried before the one from m_21188_, and each must be alive
        // and carry a fresh timestamp.
        if (lastHit?.m_6084_() == true &&
            freshGrudgeRecent(owner, memory, bonded, owner.m_21215_())
        ) {
            return lastHit
        }

        val hurt = owner.m_21188_()
        if (hurt?.m_6084_() == true &&
            freshGrudgeRecent(owner, memory, bonded, owner.m_21213_())
        ) {
            return hurt
        }

        return null
    }

    private fun freshGrudgeRecent(
        owner: LivingEntity,
        memory: Int,
        bonded: Long,
        timestamp: Int,
    ): Boolean {
        // For example, with memory 100 and bonded 40, an age of 60 fails because it predates the
        // bond, and a negative age fails as well.
        val age = (owner.f_19797_ - timestamp).toLong()
        return age in 0..memory.toLong() && age <= bonded
    }

    override fun m_8056_() {
        mob.m_6710_(candidate)
        candidate = null
    }
}

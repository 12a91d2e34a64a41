package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.config.HexloveServerConfig
import java.util.EnumSet
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * Follow the owner given by [ownerSupplier] once it is farther than the configured follow
 * distance, sprinting when it is past the sprint distance. Following pauses while this body is
 * busy fighting for the owner within [leash].
 */
class FollowLoverGoal(
    private val mob: Mob,
    private val ownerSupplier: () -> LivingEntity?,
    private val leash: () -> Double,
    private val config: () -> HexloveServerConfig.Love,
) : Goal(), HexloveGoal {
    private var owner: LivingEntity? = null

    init {
        // Hopping bodies claim only LOOK, leaving MOVE to other goals.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        val candidate = ownerSupplier() ?: return false
        val cfg = config()
        val leashed = leash()
        // A strayed fight is cleared before the busy check, so a dropped fight cannot block
        // following.
        forgetStrayedFight(candidate, leashed)
        if (mob.busyFightingFor(candidate, leashed)) return false
        val dist = cfg.followDistance
        // Following starts only beyond followDistance, compared as squares.
        if (mob.m_20280_(candidate) < dist * dist) return false
        owner = candidate
        return true
    }

    override fun m_8045_(): Boolean {
        val current = owner ?: return false
        if (!current.m_6084_()) return false
        val cfg = config()
        val leashed = leash()
        forgetStrayedFight(current, leashed)
        if (mob.busyFightingFor(current, leashed)) return false
        // Following stops at half the start distance. With followDistance 8 it starts beyond 8 and
        // stops within 4, so it does not flicker at one edge.
        val stop = cfg.followDistance * 0.5
        return mob.m_20280_(current) > stop * stop
    }

    /**
     * Drop a fight that is not against the owner once this body has strayed farther than [leash]
     * from the owner, clearing both its target and its last attacker.
     */
    private fun forgetStrayedFight(owner: LivingEntity, leash: Double) {
        val attacker = mob.m_5448_() ?: return
        // A fight against the owner is kept however far this body strays.
        if (attacker === owner) return
        if (mob.m_20280_(owner) <= leash * leash) return
        mob.m_6710_(null)
        mob.m_6703_(null)
    }

    override fun m_8041_() {
        owner = null
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val current = owner ?: return
        val cfg = config()
        mob.m_21563_().m_24960_(current, 30f, 30f)
        val far = cfg.sprintDistance
        // Speed is chosen again every tick, so it drops back to followSpeed once inside
        // sprintDistance.
        val speed = if (mob.m_20280_(current) > far * far) cfg.sprintSpeed else cfg.followSpeed
        mob.pursue(current, speed)
    }
}

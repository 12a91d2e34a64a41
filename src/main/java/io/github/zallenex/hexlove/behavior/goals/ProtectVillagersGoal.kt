/*
 * Picks a threat to nearby villagers, then chases it and strikes it with the mob's body. canUse
 * fills the shared target field. It prefers the first living attacker of any villager within a box
 * inflated by 16 blocks, and otherwise takes the monster nearest this mob among those close to a
 * villager. tick and canContinueToUse read that field and stop clears it. The strike cooldown is
 * kept across stop.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.EnumSet

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.npc.Villager
import net.minecraft.world.entity.player.Player

/**
 * Makes the mob defend nearby villagers. It targets whoever last hurt a
 * villager, otherwise the monster nearest to itself that is close to a villager.
 */
class ProtectVillagersGoal(
    private val mob: Mob
) : Goal(), HexloveGoal {

    private var target: LivingEntity? = null
    private var cooldown = 0

    init {
        // A hopping mob claims only LOOK, so goals needing MOVE can still run beside this one.
        flags = if (mob.hopsInsteadOfWalking()) {
            EnumSet.of(Flag.LOOK)
        } else {
            EnumSet.of(Flag.MOVE, Flag.LOOK)
        }
    }

    override fun canUse(): Boolean {
        // Only about one call in ten goes on to the entity searches.
        if (mob.random.nextInt(10) != 0) return false

        val level = mob.level()
        val box = mob.boundingBox.inflate(WATCH_RADIUS)
        val villagers = level.getEntitiesOfClass(
            Villager::class.java,
            box
        ) { it.isAlive }

        if (villagers.isEmpty()) return false

        // Take the first living attacker of any villager
        var bestTarget: LivingEntity? = null

        // List order decides, not distance: the first villager whose living attacker is not this
        // mob wins.
        for (villager in villagers) {
            // Whoever last hurt this villager
            val villagerTarget = villager.lastHurtByMob
            if (villagerTarget != null && villagerTarget.isAlive && villagerTarget != mob) {
                bestTarget = villagerTarget
                break
            }
        }

        if (bestTarget == null) {
            // Find monsters near villagers
            val allMonsters = level.getEntitiesOfClass(
                Monster::class.java,
                mob.boundingBox.inflate(WATCH_RADIUS)
            ) { it.isAlive && it != mob }

            // A monster counts when within 10 blocks of any villager (squared at most 100, so 8
            // blocks gives 64 and passes); the one nearest this mob is taken, or null if none
            // qualify.
            bestTarget = allMonsters
                .filter { monster ->
                    villagers.any { villager -> villager.distanceToSqr(monster) <= NEAR_VILLAGER * NEAR_VILLAGER }
                }
                .minByOrNull { monster -> monster.distanceToSqr(mob) }
        }

        this.target = bestTarget
        return this.target != null
    }

    /**
     * There is no distance check, so the target is kept until it dies or is a spectator or
     * invulnerable player.
     */
    override fun canContinueToUse(): Boolean {
        val living = target ?: return false
        if (!living.isAlive) return false
        if (living is Player && (living.isSpectator || living.abilities.invulnerable)) return false
        return true
    }

    override fun stop() {
        target = null
        mob.navigation.stop()
    }

    override fun tick() {
        val living = target ?: return

        mob.getLookControl().setLookAt(living, 30f, 30f)
        mob.pursue(living, CHASE_SPEED)

        if (cooldown > 0) {
            cooldown--
            return
        }

        // Reach is the sum of both widths, compared squared: two 0.6-wide entities strike within
        // 1.2 blocks, 1.44 squared.
        val reach = mob.bbWidth + living.bbWidth
        if (mob.distanceToSqr(living) <= reach * reach) {
            mob.strikeWithBody(living, GUARD_DAMAGE)
            cooldown = STRIKE_COOLDOWN
        }
    }

    private companion object {
        const val WATCH_RADIUS = 16.0
        const val NEAR_VILLAGER = 10.0
        const val CHASE_SPEED = 1.1
        const val STRIKE_COOLDOWN = 20
        const val GUARD_DAMAGE = 4f
    }
}

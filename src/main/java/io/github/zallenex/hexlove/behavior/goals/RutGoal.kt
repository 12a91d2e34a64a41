/*
 * Drives a mob through a run of partners: m_8036_ picks the nearest qualifying entity, and m_8037_
 * walks to it and counts press ticks once it is within reach. After enough press ticks it calls
 * consummate and picks the next partner. Each finished partner's id goes into spent so that choose
 * skips it. m_8041_ clears spent, so a partner becomes eligible again only in a later run.
 * consummate applies damage, the effect and particles, then hands the pair to tryChimera, which
 * breeds only two different grazing animals.
 */
package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.charm.BreedPlan
import io.github.zallenex.hexlove.charm.ChimeraFactory
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.soul.ProjectileTheme
import java.util.EnumSet
import java.util.UUID
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.animal.Animal

/**
 * Goes after nearby company one at a time and presses up against it.
 *
 * After a short press the partner takes a little damage and humiliation, and
 * two different grazing animals may breed a chimera. Then the next partner is
 * chosen.
 */
class RutGoal(private val mob: Mob) : Goal(), HexloveGoal {
    private companion object {
        const val RADIUS = 14.0
        const val SPEED = 1.15
        const val PRESS_TICKS = 30
        const val NUZZLE_DAMAGE = 2f
        const val HUMILIATION_TICKS = 600 // 30 s
        const val CHIMERA_CHANCE = 0.8
    }

    private var partner: LivingEntity? = null
    private var pressTicks = 0
    /**
     * Ids from m_20148_ of partners already finished in this run; choose filters them out, so the
     * loop moves on instead of returning to the same target.
     */
    private val spent = HashSet<UUID>()

    init {
        // A hopping mob claims only LOOK, leaving MOVE unclaimed; other mobs claim both.
        m_7021_(if (mob.hopsInsteadOfWalking()) EnumSet.of(Flag.LOOK) else EnumSet.of(Flag.MOVE, Flag.LOOK))
    }

    override fun m_8036_(): Boolean {
        partner = choose()
        return partner != null
    }

    override fun m_8045_(): Boolean {
        // The run ends once partner is null, which happens when choose in m_8037_ finds nobody
        // left, or when the partner stops passing isCompany.
        val target = partner ?: return false
        if (!isCompany(mob, target)) return false
        return true
    }

    override fun m_8041_() {
        partner = null
        pressTicks = 0
        spent.clear()
        mob.m_21573_().m_26573_()
    }

    override fun m_8037_() {
        val target = partner ?: return
        mob.m_21563_().m_24960_(target, 30f, 30f)

        // Reach is the sum of both m_20205_ values, squared to compare with m_20280_. Values of
        // 0.9 and 0.6 give 1.5, so anything beyond 2.25 is out of reach, and leaving reach
        // restarts the press from zero.
        val melee = mob.m_20205_() + target.m_20205_()
        if (mob.m_20280_(target) > melee * melee) {
            mob.pursue(target, SPEED)
            pressTicks = 0
            return
        }
        mob.m_21573_().m_26573_()
        pressTicks++

        val level = mob.m_9236_() as? ServerLevel ?: return
        // With PRESS_TICKS at 30, bursts land on press ticks 6, 12, 18, 24 and 30, the last one
        // just before consummate.
        if (pressTicks % 6 == 0) {
            level.m_8767_(
                ParticleTypes.f_123750_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.9, target.m_20189_(),
                2, 0.3, 0.2, 0.3, 0.0,
            )
        }

        if (pressTicks >= PRESS_TICKS) {
            consummate(level, target)
            // Marking the target spent before choose makes the next choice skip it; if nobody
            // remains, partner becomes null and m_8045_ ends the goal.
            spent.add(target.m_20148_())
            pressTicks = 0
            partner = choose()
        }
    }

    private fun consummate(level: ServerLevel, mate: LivingEntity) {
        mate.m_6469_(level.m_269111_().m_269425_(), NUZZLE_DAMAGE)
        mate.m_7292_(MobEffectInstance(HexloveEffects.HUMILIATION.value, HUMILIATION_TICKS, 0))
        level.m_8767_(
            ParticleTypes.f_123750_,
            mate.m_20185_(), mate.m_20186_() + mate.m_20206_() * 0.9, mate.m_20189_(),
            10, 0.4, 0.35, 0.4, 0.02,
        )
        tryChimera(level, mate)
    }

    private fun tryChimera(level: ServerLevel, mate: LivingEntity) {
        // Both sides must be Animal; any other mob or mate gets no chimera.
        val self = mob as? Animal ?: return
        val other = mate as? Animal ?: return
        // Identical species do not hybridise.
        if (self.m_6095_() == other.m_6095_()) return
        // Only two grazers breed, producing one baby that matures over the configured breed
        // cooldown, with CHIMERA_CHANCE handed to ChimeraFactory.
        if (isGrazer(self) && isGrazer(other)) {
            val plan = BreedPlan(
                babies = 1,
                maturationTicks = HexloveServerConfig.config.breeding.breedCooldownTicks,
            )
            ChimeraFactory.breed(level, self, other, plan, CHIMERA_CHANCE)
        }
    }

    private fun isGrazer(animal: Animal): Boolean {
        // The animal's type is looked up in BuiltInRegistries, and the path of the resulting id is
        // classified by ProjectileTheme.forEntityPath.
        val id = BuiltInRegistries.f_256780_.m_7981_(animal.m_6095_())
        return ProjectileTheme.forEntityPath(id.m_135815_()) == ProjectileTheme.GRAZER
    }

    /**
     * Picks the nearest entity inside a box grown by RADIUS on each side that passes isCompany and
     * is not in spent; returns null when none qualify.
     */
    private fun choose(): LivingEntity? {
        return mob.m_9236_()
            .m_6443_(LivingEntity::class.java, mob.m_20191_().m_82400_(RADIUS)) {
                isCompany(mob, it) && it.m_20148_() !in spent
            }
            .minByOrNull { it.m_20280_(mob) }
    }
}

/*
 * DefendOwnerGoal is a HuntGoal with radius DEFEND_RADIUS whose filter accepts only a candidate
 * linked to the owner. The candidate must be the owner's m_21188_ or m_21214_, or a Mob whose
 * m_5448_ is the owner. The owner is fetched by ownerId through server.m_6846_().m_11259_ on every
 * candidate test. If that lookup is null, or the owner is in a different level object, the filter
 * rejects every candidate.
 */
package io.github.zallenex.hexlove.behavior.goals

import java.util.UUID

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player

class DefendOwnerGoal(
    mob: Mob,
    private val ownerId: UUID,
) : HuntGoal(mob, DEFEND_RADIUS, { candidate -> matchesThreatToOwner(candidate, ownerId, mob) }) {
    private companion object {
        const val DEFEND_RADIUS = 16.0

        fun matchesThreatToOwner(
            candidate: LivingEntity,
            ownerId: UUID,
            self: Mob,
        ): Boolean {
            if (candidate === self) return false
            if (!candidate.m_6084_()) return false
            // Players that pass m_5833_ or have the f_35934_ ability flag are never chosen. The
            // next check excludes the owner by UUID.
            if (candidate is Player && (candidate.m_5833_() || candidate.m_150110_().f_35934_)) return false
            if (candidate is Player && candidate.m_20148_() == ownerId) return false
            val serverLevel = self.m_9236_() as? ServerLevel ?: return false
            val server = serverLevel.m_7654_() ?: return false
            val owner = server.m_6846_().m_11259_(ownerId) ?: return false
            // Levels are compared by identity, so the owner must share this exact level object
            // with the mob.
            if (owner.m_9236_() !== self.m_9236_()) return false
            if (owner.m_21188_() === candidate) return true
            if (owner.m_21214_() === candidate) return true
            if (candidate is Mob && candidate.m_5448_() === owner) return true
            return false
        }
    }
}

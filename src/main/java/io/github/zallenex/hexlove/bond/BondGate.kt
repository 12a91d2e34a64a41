/*
 * Lets targeting and reward code ask whether a mob's bonds forbid an action, reading the bonds
 * without allocating storage for unbonded mobs.
 */
package io.github.zallenex.hexlove.bond

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob

/** Targeting and reward vetoes that follow from bonds. */
object BondGate {
    /** A bonded mob never targets whom it loves, guards, serves or is called or held by. */
    fun forbidsTargeting(mob: Mob, candidate: LivingEntity): Boolean {
        val holder = mob as? BondHolder ?: return false
        // Checking hexloveHasBonds first avoids allocating bond data just to read it.
        if (!holder.hexloveHasBonds()) return false
        val bonds = holder.hexloveBonds()
        // A hollow mob may target no one at all, whatever the candidate.
        if (bonds.hollow != null) return true
        val id = candidate.m_20148_()
        return id == bonds.love?.target || id == bonds.jealousy?.target || id == bonds.graft?.ownerId ||
            id == bonds.siren?.caller || id == bonds.trance?.holder || id == bonds.crisis?.charmedBy
    }

    @JvmStatic
    fun isHollow(mob: Mob): Boolean = (mob as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.hexloveBonds()?.hollow != null
}

/*
 * Sets the mob's attack target to the living entity standing nearest a guarded entity, but only
 * while the mob itself is within the radius of that guarded entity. canUse does the search and
 * keeps the result in candidate. start then hands that result to the mob's target and clears it,
 * so the two must run in that order.
 */
package io.github.zallenex.hexlove.behavior.goals

import io.github.zallenex.hexlove.bond.BondGate
import java.util.EnumSet
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.goal.Goal

/**
 * The jealous turns on whatever has come close to [protectedSupplier] within
 * [radiusSupplier] blocks — claws out for the nearest such mover.
 */
class JealousGuardGoal(
    private val mob: Mob,
    private val protectedSupplier: () -> LivingEntity?,
    private val radiusSupplier: () -> Double
) : Goal(), HexloveGoal {

    private var candidate: LivingEntity? = null

    init {
        flags = EnumSet.of(Flag.TARGET)
    }

    override fun canUse(): Boolean {
        val guarded = protectedSupplier() ?: return false
        val radius = radiusSupplier()
        // Squared distances are compared, so a radius of 4 allows up to 16.
        if (mob.distanceToSqr(guarded) > radius * radius) return false
        // The inflated box is a cube, so entities in its corners beyond the true radius still
        // count; the guarded entity, the mob and dead entities are skipped, and the winner is the
        // one nearest the guarded entity, not the mob.
        candidate = mob.level()
            .getEntitiesOfClass(LivingEntity::class.java, guarded.boundingBox.inflate(radius)) { entity ->
                entity !== guarded && entity !== mob && entity.isAlive && !BondGate.forbidsTargeting(mob, entity)
            }
            .minByOrNull { it.distanceToSqr(guarded) }
            ?: return false
        return true
    }

    override fun start() {
        mob.target = candidate
        // Clearing it keeps a stale pick from carrying over to a later start.
        candidate = null
    }
}

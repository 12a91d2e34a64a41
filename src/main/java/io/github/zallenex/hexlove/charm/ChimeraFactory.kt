/*
 * Spawns a mixed litter between two animals of possibly different kinds. One random roll gates the
 * whole litter, and the parents then show hearts.
 */
package io.github.zallenex.hexlove.charm

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.AgeableMob
import net.minecraft.world.entity.animal.Animal

/** Cross-species births: each young takes one parent's kind at random. */
object ChimeraFactory {
    /** With probability [chance], [plan]'s young are born between [a] and [b], young for its maturation time. */
    fun breed(level: ServerLevel, a: Animal, b: Animal, plan: BreedPlan, chance: Double) {
        // A roll at or above chance cancels the whole breeding, hearts included.
        if (level.f_46441_.m_188500_() >= chance) return
        repeat(plan.babies) {
            val parent = if (level.f_46441_.m_188499_()) a else b
            // This return leaves breed entirely, so a parent kind that does not create an
            // AgeableMob stops the remaining young and the hearts.
            val baby = parent.m_6095_().m_20615_(level) as? AgeableMob ?: return
            // A negative age keeps the young a baby for maturationTicks ticks.
            baby.setAge(-plan.maturationTicks)
            // Placed midway between the parents on m_20185_ and m_20189_, and at parent a's
            // m_20186_.
            baby.m_6034_((a.m_20185_() + b.m_20185_()) / 2, a.m_20186_(), (a.m_20189_() + b.m_20189_()) / 2)
            level.m_7967_(baby)
        }
        BreedingExecutor.hearts(level, a)
        BreedingExecutor.hearts(level, b)
    }
}

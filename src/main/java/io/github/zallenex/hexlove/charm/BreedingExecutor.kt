/*
 * Shows the heart particles of a breeding; it has no effect beyond the visuals.
 */
package io.github.zallenex.hexlove.charm

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity

/** The visible side of a breeding. */
object BreedingExecutor {
    /** A puff of hearts around [entity]'s head. */
    fun hearts(level: ServerLevel, entity: LivingEntity) {
        // Spawns 7 particles, raised by 0.9 times m_20206_ above the entity's m_20186_ so they sit
        // near its head.
        level.m_8767_(
            ParticleTypes.f_123750_,
            entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.9, entity.m_20189_(),
            7, 0.4, 0.3, 0.4, 0.02,
        )
    }
}

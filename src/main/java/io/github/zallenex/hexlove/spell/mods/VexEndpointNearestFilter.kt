package io.github.zallenex.hexlove.spell.mods

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity

/** Named function object: filters out the caster and dead entities. */
class VexEndpointNearestFilter(private val caster: ServerPlayer) : (LivingEntity) -> Boolean {
    /**
     * As a predicate, it rejects the caster even while alive, and anything not alive.
     */
    override fun invoke(entity: LivingEntity): Boolean = entity != caster && entity.m_6084_()
}

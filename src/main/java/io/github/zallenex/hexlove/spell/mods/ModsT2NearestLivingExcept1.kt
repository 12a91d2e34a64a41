/*
 * Singleton predicate that accepts an entity only when it is a LivingEntity and its m_6084_
 * returns true.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity

internal object ModsT2NearestLivingExcept1 : (Entity) -> Boolean {
	override operator fun invoke(it: Entity): Boolean = it is LivingEntity && it.m_6084_()
}

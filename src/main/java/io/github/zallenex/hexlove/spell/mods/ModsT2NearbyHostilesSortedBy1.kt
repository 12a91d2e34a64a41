/*
 * Comparator that orders living entities ascending by the m_82554_ value of their m_20182_
 * position against from.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

class ModsT2NearbyHostilesSortedBy1<T>(
	private val from: Vec3
) : Comparator<LivingEntity> {
	override fun compare(a: LivingEntity, b: LivingEntity): Int =
		compareValues(
			a.m_20182_().m_82554_(from),
			b.m_20182_().m_82554_(from)
		)

}

/*
 * Predicate for FoxOnHit's item query: it accepts an item only when m_82554_ between its m_20182_
 * and the target's m_20182_ is at most 4.0.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.item.ItemEntity

internal class FoxItemFilter(private val target: LivingEntity) : (ItemEntity) -> Boolean {
    override fun invoke(it: ItemEntity): Boolean =
        it.m_20182_().m_82554_(target.m_20182_()) <= 4.0
}

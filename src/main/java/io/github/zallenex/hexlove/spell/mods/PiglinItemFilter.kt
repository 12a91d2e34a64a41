/*
 * Predicate that accepts only item entities lying less than 4 blocks from a fixed point.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.phys.Vec3

internal class PiglinItemFilter(private val at: Vec3) : (ItemEntity) -> Boolean {
    override fun invoke(it: ItemEntity) = it.position().distanceTo(at) < 4.0
}

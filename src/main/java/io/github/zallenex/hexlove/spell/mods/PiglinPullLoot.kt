/*
 * Deferred level task that moves dropped items near a fixed point onto the caster.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

internal class PiglinPullLoot(private val at: Vec3, private val caster: ServerPlayer) : (ServerLevel) -> Unit {
    override fun invoke(lvl: ServerLevel) {
        // The 8-wide cube reaches 4 blocks each way, so it encloses the filter's 4-block sphere;
        // the filter then drops the cube's corners.
        val box = AABB.ofSize(at, 8.0, 8.0, 8.0)
        lvl.getEntitiesOfClass(ItemEntity::class.java, box, PiglinItemFilter(at))
            .forEach { item ->
                item.setPos(caster.x, caster.y + 0.5, caster.z)
                // Replaces each item's old velocity with a small upward drift.
                item.setDeltaMovement(0.0, 0.15, 0.0)
            }
    }
}

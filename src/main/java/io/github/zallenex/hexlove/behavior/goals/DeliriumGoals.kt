/*
 * isCompany accepts any living entity other than the mob itself, except players that pass m_5833_
 * or carry the f_35934_ ability flag; non-players are always accepted. nearestCompany queries the
 * mob's bounding box grown by radius, keeps the candidates that isCompany accepts, and returns the
 * one with the smallest m_20280_, or null when none qualify.
 */
package io.github.zallenex.hexlove.behavior.goals

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player

internal fun isCompany(self: Mob, candidate: LivingEntity): Boolean {
    if (candidate === self || !candidate.m_6084_()) return false
    val player = candidate as? Player ?: return true
    return !player.m_5833_() && !player.m_150110_().f_35934_
}

internal fun nearestCompany(self: Mob, radius: Double): LivingEntity? {
    val level = self.m_9236_()
    val area = self.m_20191_().m_82400_(radius)
    return level.m_6443_(LivingEntity::class.java, area) { candidate ->
        isCompany(self, candidate)
    }.minByOrNull { it.m_20280_(self) }
}

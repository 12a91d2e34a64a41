/*
 * Predicate that accepts any living entity except the caster that passes m_6084_, lies within
 * radius of from by m_82554_, and, if it is a Player, has m_5833_ and f_35934_ both false.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

internal class ModsT2NearestLiving1(
	private val ctx: SpellCtx,
	private val from: Vec3,
	private val radius: Double
) : (LivingEntity) -> Boolean {
	override operator fun invoke(it: LivingEntity): Boolean =
		it !== ctx.caster && it.m_6084_() &&
		it.m_20182_().m_82554_(from) <= radius &&
		(it !is Player || (!it.m_5833_() && !it.m_150110_().f_35934_))
}

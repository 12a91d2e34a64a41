/*
 * Predicate over living entities that rejects current and the caster by identity, requires
 * m_6084_, and keeps only candidates whose m_82554_ value against here is at most radius.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

internal class ModsT2FindNearestOtherLiving1(
	private val current: LivingEntity,
	private val ctx: SpellCtx,
	private val here: Vec3,
	private val radius: Double
) : (LivingEntity) -> Boolean {
	override operator fun invoke(c: LivingEntity): Boolean =
		c !== current && c !== ctx.caster && c.m_6084_() &&
		(c !is Player || (!c.m_5833_() && !c.m_150110_().f_35934_)) &&
		c.m_20182_().m_82554_(here) <= radius
}

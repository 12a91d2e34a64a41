/*
 * Predicate that keeps living entities accepted by DummyPhysiology.hostileBody whose m_82554_
 * value measured from the from point is at most radius.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.DummyPhysiology
import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

internal class ModsT2NearbyHostiles1(
	private val ctx: SpellCtx,
	private val exclude: LivingEntity,
	private val from: Vec3,
	private val radius: Double
) : (LivingEntity) -> Boolean {
	override operator fun invoke(candidate: LivingEntity): Boolean {
		// The caster and exclude are dropped by identity, and candidates failing m_6084_ are
		// rejected before the hostileBody lookup runs.
		if (candidate === ctx.caster || candidate === exclude || !candidate.m_6084_()) return false
		return DummyPhysiology.hostileBody(candidate) && candidate.m_20182_().m_82554_(from) <= radius
	}
}

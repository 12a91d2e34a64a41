/*
 * One deferred step of a cat bounce chain run against a ServerLevel: it hits landOn, spawns an
 * impact burst there, then schedules the next bounce with one fewer remaining.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity

internal class ModsT2ScheduleCatBounce1(
	private val landOn: LivingEntity,
	private val ctx: SpellCtx,
	private val perHit: Double,
	private val remaining: Int
) : (ServerLevel) -> Unit {
	override operator fun invoke(it: ServerLevel) {
		// If landOn or the caster fails m_6084_, the step returns early and schedules no further
		// bounce, which ends the chain.
		if (!landOn.m_6084_() || !ctx.caster.m_6084_()) return
		ModsT2.catBounceHit(ctx, landOn, perHit)
		
		ModsT2.spawnCatImpactBurst(ctx, landOn)
		// This step never checks remaining itself and passes remaining - 1 onward, so 3 becomes 2,
		// leaving any stop condition to scheduleCatBounce.
		ModsT2.scheduleCatBounce(ctx, landOn, perHit, remaining - 1)
	}
}

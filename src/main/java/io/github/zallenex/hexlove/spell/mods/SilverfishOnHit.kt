/*
 * When SpellImpact.once admits the silverfish_swarm key, deals part of the spell damage to each
 * hostile that ModsT2.nearbyHostiles returns around the struck target. It also draws a silver
 * streak from the target's mid-height to each victim's.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

internal object SilverfishOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (!SpellImpact.once(ctx, "silverfish_swarm")) return
        val tgt = ctx.target ?: return
        val hostiles = ModsT2.nearbyHostiles(
            ctx, tgt.position(), 6.0, 3, tgt
        )
        if (hostiles.isEmpty()) return
        // Each hostile takes 40% of the damage, so a damage of 5.0 deals 2.0 to each.
        val each = ctx.damage * 0.4
        val from = tgt.position().add(0.0, tgt.bbHeight * 0.5, 0.0)
        for (h in hostiles) {
            SpellImpact.hurt(ctx, h, each)
            val to = h.position().add(0.0, h.bbHeight * 0.5, 0.0)
            ModsT2.silverStreak(ctx, from, to)
        }
    }
}

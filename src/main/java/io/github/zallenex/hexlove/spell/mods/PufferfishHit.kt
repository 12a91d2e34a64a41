package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Hit, once per cast: damages everything near the target, then bursts at the target. */
internal object PufferfishHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // Keyed on "puffer_aoe", so any later hit in the same cast stops here and the area damage
        // and burst happen once.
        if (!SpellImpact.once(ctx, "puffer_aoe")) return
        val hit    = target.m_20182_()
        val radius = 3.0
        // The target is excluded, so only others within 3 take the area damage.
        val victims = ModsT3.nearbyLiving(ctx, hit, radius, setOf(target))
        for (v in victims) SpellImpact.hurt(ctx, v, ctx.damage)
        // Burst at the target's mid-height.
        val mid = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
        ModsT3.pufferfishBurst(ctx, mid)
    }
}

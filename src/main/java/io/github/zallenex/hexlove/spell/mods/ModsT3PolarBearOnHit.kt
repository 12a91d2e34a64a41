package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Polar Bear (Smash) — adds freeze ticks, then applies the polar bear ice. */
internal object ModsT3PolarBearOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // 100 extra ticks of freezing on top of what the target already has.
        target.m_146917_(target.m_146888_() + 100)
        // Runs only when there is a target, so a miss leaves no ice.
        ModsT3.polarBearIce(ctx, target)
    }
}

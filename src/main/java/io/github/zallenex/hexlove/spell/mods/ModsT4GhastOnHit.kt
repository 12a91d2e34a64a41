package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Ghast: sets the target on fire and leaves a crater (GHAST_CRATER visual) once. */
internal object ModsT4GhastOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val t = ctx.target ?: return
        // Runs before the once-check, so every hit target gets this, not just the first.
        t.m_20254_(5)
        // Shares its once-key with ModsT4GhastOnEnd, so hit and end fallback spawn one crater
        // between them.
        if (!SpellImpact.once(ctx, "ghast_crater")) return
        ModsT1.spawnArea(ctx, AreaKind.GHAST_CRATER, 1.5, 60, 15)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Ghast end fallback: if nothing hit, still leave a crater where it dies. */
internal object ModsT4GhastOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // A hit already had its chance to spawn the crater; the shared once-key covers any
        // overlap.
        if (ctx.everHit) return
        if (!SpellImpact.once(ctx, "ghast_crater")) return
        ModsT1.spawnArea(ctx, AreaKind.GHAST_CRATER, 1.5, 60, 15)
    }
}

/*
 * Runs each movement tick to steer a motile toward the caster's marked target. Steering happens
 * only after the motile holds or newly claims the wolf charge through `ModsT2`.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.CasterMemory
import io.github.zallenex.hexlove.spell.cast.SpellHoming

/** Wolf per tick: once the motile holds or claims the charge, home on the caster's marked target. */
internal object WolfOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile ?: return
        // `wolfHolds` is checked first, so a claim is attempted only by a motile that does not
        // already hold.
        if (!ModsT2.wolfHolds(ctx, m) && !ModsT2.wolfTryClaim(ctx, m)) return
        // With no marked target the motile keeps its course, even after claiming.
        val t = CasterMemory.markedTarget(ctx.caster) ?: return
        SpellHoming.steer(ctx, m, t, 0.4, 3.0, true)
    }
}

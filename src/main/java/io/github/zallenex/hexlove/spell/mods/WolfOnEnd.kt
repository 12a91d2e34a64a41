/*
 * Cleans up wolf state when a motile ends, either returning a per-cast charge to `CasterMemory` or
 * releasing the motile's claim as not struck.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.CasterMemory

/** On expiry, hand back the claimed charge or release the motile's claim. */
internal object WolfOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile
        if (ModsT2.wolfPerCast(ctx)) {
            // Release a claimed per-cast charge at most once.
            if (!(ctx.flag("wolf.cast.claim") && !ctx.flag("wolf.cast.released"))) return
            ctx.setFlag("wolf.cast.released")
            // `everHit` tells `releaseCharge` whether the cast hit anything.
            CasterMemory.releaseCharge(ctx.caster, ctx.everHit)
        } else if (m != null) ModsT2.wolfRelease(ctx, m, false)
    }
}

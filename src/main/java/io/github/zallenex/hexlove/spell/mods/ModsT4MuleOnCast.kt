package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Mule: give a cast without spread a small one. */
internal object ModsT4MuleOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Only a spread of exactly 0.0 is replaced; any spread already set is kept.
        if (ctx.stats.spread == 0.0) ctx.stats.spread = 4.0
    }
}

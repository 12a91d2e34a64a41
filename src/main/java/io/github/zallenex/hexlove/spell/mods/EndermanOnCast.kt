package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** A charged cast arms the warp. */
internal object EndermanOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Uncharged casts leave "warp" unset, so EndermanOnEnd does nothing.
        if (ctx.flag("charged")) ctx.setFlag("warp")
    }
}

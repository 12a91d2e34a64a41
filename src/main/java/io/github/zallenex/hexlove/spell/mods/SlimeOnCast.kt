package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal object SlimeOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // A missing or non-positive value counts as fresh, so successive casts give 60, then 100,
        // then 140.
        val prev = (ctx.flags["bounces.any_until"] as Double?) ?: 0.0
        // First application starts the bounce timer; later ones extend it.
        ctx.flags["bounces.any_until"] =
            if (prev <= 0.0) 60.0 else prev + 40.0
    }
}

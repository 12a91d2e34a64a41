package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.GoatRam

/**
 * Touch form: before anything has been hit, do a headbutt dash once; the flag keeps it
 * from repeating.
 */
internal object GoatDashTouch : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // The dash runs only before the first hit, and only once per spell.
        if (ctx.spell.form != SpellForm.TOUCH || ctx.everHit || ctx.flag("goat.dashed")) return
        // The flag is set before the dash, so this check already fails if the dash leads back into
        // this hook.
        ctx.setFlag("goat.dashed")
        GoatRam.headbuttDash(ctx)
    }
}

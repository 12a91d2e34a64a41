package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Parrot (Echo) miss path — when the spell never hit anything, the echo
 *  is scheduled at its end instead. */
internal object ModsT3ParrotOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Once the spell has hit, the hit hook owns the echo.
        if (ctx.everHit) return
        ModsT3.scheduleEcho(ctx)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

/** Bolt or touch that never hit anything → strider impact where it ran out. */
object StriderOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Any form other than bolt or touch returns without an impact.
        if (ctx.spell.form != SpellForm.BOLT && ctx.spell.form != SpellForm.TOUCH) return
        if (!ctx.everHit) ModsT4.striderImpact(ctx, ctx.point)
    }
}

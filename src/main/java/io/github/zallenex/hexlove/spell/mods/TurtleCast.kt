package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellShell

/** Cast: grants the caster a shell for 120 ticks and draws a ring around them. */
internal object TurtleCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // 120 ticks is six seconds at the usual 20 ticks per second.
        SpellShell.grant(ctx.caster, 120)
        // The ring is centred at the caster's mid-height.
        SpellFx.ring(
            ctx.level,
            ctx.caster.m_20182_().m_82520_(0.0, ctx.caster.m_20206_() * 0.5, 0.0),
            ctx.caster.m_20154_(), 0.8, 0x2E8B57, 12
        )
    }
}

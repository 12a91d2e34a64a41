package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Move: width grows with the share of range travelled, up to double. */
internal object TadpoleMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile ?: return
        // The 0.01 floor avoids division by zero; 5 travelled of range 10 gives 1.5.
        val t = (m.travelled / ctx.stats.range.coerceAtLeast(0.01)).coerceIn(0.0, 1.0)
        m.widthScale = 1.0 + t
    }
}

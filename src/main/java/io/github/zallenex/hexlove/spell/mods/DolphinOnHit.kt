package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

/**
 * Adds the projectile's travelled distance (or, in touch form, the range stat) as bonus damage.
 */
internal object DolphinOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val motile = ctx.motile
        // A travelled distance of zero or less falls through to the touch range, or else to 0.0.
        val closing = if (motile != null && motile.travelled > 0.0) motile.travelled
        else if (ctx.spell.form == SpellForm.TOUCH) ctx.stats.range
        else 0.0
        // Travelling 7.0 adds 5.0, and 2.5 adds 2.5.
        ctx.damage += closing.coerceAtMost(5.0)   // bonus damage, capped at 5
    }
}

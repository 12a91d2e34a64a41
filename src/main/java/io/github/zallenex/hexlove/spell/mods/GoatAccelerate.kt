/*
 * Hook that calls GoatRam.accelerate only when the spell's form is BOLT; under any other form it
 * does nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.GoatRam

/** Bolt form only: accelerating ram. */
internal object GoatAccelerate : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.spell.form == SpellForm.BOLT) GoatRam.accelerate(ctx)
    }
}

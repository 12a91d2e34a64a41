/*
 * Hook that calls GoatRam.auraShove only when the spell's form is AURA; under any other form it
 * does nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.GoatRam

/** Aura form only: shove via GoatRam. */
internal object GoatAuraShove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.spell.form == SpellForm.AURA) GoatRam.auraShove(ctx)
    }
}

/*
 * Chooses a GoatRam action on the hit target by spell form: BOLT calls crush, RAIN calls slam, and
 * BEAM calls beamShove.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.GoatRam

/** Form-specific goat payoffs on the target. */
internal object GoatTargetShove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // With no target, none of the actions apply.
        val target = ctx.target ?: return
        // Any other form, such as TOUCH or AURA, falls to else and does nothing.
        when (ctx.spell.form) {
            SpellForm.BOLT -> GoatRam.crush(ctx, target)
            SpellForm.RAIN -> GoatRam.slam(ctx, target)
            SpellForm.BEAM -> GoatRam.beamShove(ctx, target)
            else -> Unit
        }
    }
}

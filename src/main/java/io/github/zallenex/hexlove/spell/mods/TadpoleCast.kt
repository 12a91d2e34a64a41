/*
 * On cast, doubles the width stat of touch-form spells and leaves every other form unchanged.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

/** Cast: touch forms get double width. */
internal object TadpoleCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.spell.form == SpellForm.TOUCH) ctx.stats.width *= 2.0
    }
}

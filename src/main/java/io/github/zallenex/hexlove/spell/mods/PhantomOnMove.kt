/*
 * Lets the spell's motile ignore blocks; does nothing without a motile.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal object PhantomOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        ctx.motile?.ignoresBlocks = true
    }
}

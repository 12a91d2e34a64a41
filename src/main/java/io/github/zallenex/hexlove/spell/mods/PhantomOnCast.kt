/*
 * Marks the spell context so touch and aura effects pass through blocks.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal object PhantomOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        ctx.setFlag("touch.through_blocks")
        ctx.setFlag("aura.through_blocks")
    }
}

/*
 * Stuns the hit target for 40 ticks, 2 seconds at 20 ticks per second; with no target it does
 * nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellStun

internal object RavagerOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        ctx.target?.let { SpellStun.apply(it, 2 * 20) }
    }
}

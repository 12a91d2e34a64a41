/*
 * Raises a motile's gravity to at least RABBIT_GRAVITY and never lowers a gravity that is already
 * stronger.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal object RabbitOnMove : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Hovering drops keep their own gravity.
        if (ctx.flag("drop.hover")) return
        // Without a motile there is no gravity to adjust.
        val m = ctx.motile ?: return
        m.gravity = maxOf(m.gravity, ModsT2.RABBIT_GRAVITY)
    }
}

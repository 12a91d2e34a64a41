/*
 * Adds three ground bounces per application; a missing flag counts as 0.0, so two applications
 * store 6.0.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

internal object RabbitOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val prev = ctx.flags["bounces.ground"] as Double? ?: 0.0
        ctx.flags["bounces.ground"] = prev + 3.0
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Hit: adds the distance travelled to the damage, at most 4. */
internal object TadpoleHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val travelled = ctx.motile?.travelled ?: 0.0
        // With no motile nothing is added; 9 travelled still adds only 4.
        ctx.damage = ctx.damage + travelled.coerceAtMost(4.0)
    }
}

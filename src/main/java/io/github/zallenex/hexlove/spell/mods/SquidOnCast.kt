/*
 * At cast time, blinds ctx.target through SpellImpact.effect with 60 and 0; a cast without a
 * target does nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects

internal object SquidOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val tgt = ctx.target ?: return
        SpellImpact.effect(tgt, MobEffects.BLINDNESS, 60, 0)
    }
}

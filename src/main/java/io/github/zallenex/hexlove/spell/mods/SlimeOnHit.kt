/*
 * Applies slowdown to the struck target through SpellImpact.effect with 80 and 2; a hit without a
 * target does nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects

internal object SlimeOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val tgt = ctx.target ?: return
        SpellImpact.effect(tgt, MobEffects.MOVEMENT_SLOWDOWN, 80, 2)
    }
}

/*
 * Applies MobEffects.f_19619_ with duration 30 * 20 = 600 on every hit. A caster-attributed
 * SpellBleed is added only when SpellImpact.once passes for "glow_bleed".
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellBleed
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects

/** Glow payoff: glowing + a one-time caster-attributed bleed. */
internal object GlowSquidOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        SpellImpact.effect(target, MobEffects.f_19619_, 30 * 20, 0)
        if (SpellImpact.once(ctx, "glow_bleed")) {
            SpellBleed.apply(ctx.caster, target, 30 * 20, 100, 0.5f, false)
        }
    }
}

/*
 * On every hit with a target, applies desiccation and an effect for 120 ticks each; it has no
 * once-per-cast guard, so each hit reapplies both.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellDesiccation
import io.github.zallenex.hexlove.spell.cast.SpellImpact

import net.minecraft.world.effect.MobEffects

/** Husk on-hit: desiccation and hunger on the target for 120 ticks. */
internal object HuskOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        SpellDesiccation.apply(ctx.caster, target, 120)
        SpellImpact.effect(target, MobEffects.f_19612_, 120)
    }
}

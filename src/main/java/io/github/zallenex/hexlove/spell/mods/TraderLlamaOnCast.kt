/*
 * Applies one of five effects to the caster, using SpellImpact.effect with 100 and 0.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity

/** Caster gets a random good effect. */
object TraderLlamaOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Values 0 to 3 each select their own effect, and any other value falls to the last
        // branch.
        val eff = when (ctx.level.f_46441_.m_188503_(5)) {
            0 -> MobEffects.f_19596_
            1 -> MobEffects.f_19600_
            2 -> MobEffects.f_19605_
            3 -> MobEffects.f_19606_
            else -> MobEffects.f_19607_
        }
        // The cast to LivingEntity throws if the caster is not one.
        SpellImpact.effect(ctx.caster as LivingEntity, eff, 100, 0)
    }
}

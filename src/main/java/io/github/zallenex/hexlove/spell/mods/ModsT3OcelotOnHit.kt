package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Mob

/** Ocelot (Sneak Hit) — +5 dmg on an unaware target, invisibility after. */
internal object ModsT3OcelotOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // "Unaware" = target isn't a mob that already has a target.
        val aggroed = (target as? Mob)?.m_5448_() != null
        if (!aggroed) {
            // Sneak hit: +5 dmg, then you slip out of sight.
            ctx.damage = ctx.damage + 5.0
            SpellImpact.effect(ctx.caster, MobEffects.f_19609_, 60)
        }
    }
}

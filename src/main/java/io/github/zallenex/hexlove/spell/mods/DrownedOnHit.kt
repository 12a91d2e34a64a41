package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellDrowning
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Drowned on-hit: once per cast, drowns the target if the caster is wet. */
internal object DrownedOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // This check runs before the wetness test, so if once() records the key on its first call,
        // a dry hit uses up this cast's drowning.
        if (!SpellImpact.once(ctx, "drowned_water_in_lungs")) return
        // Only works while the caster is in water or standing in rain.
        val caster = ctx.caster
        if (!(caster.m_20069_() || caster.m_9236_().m_46758_(caster.m_20183_()))) return
        SpellDrowning.apply(ctx.caster, target)
    }
}

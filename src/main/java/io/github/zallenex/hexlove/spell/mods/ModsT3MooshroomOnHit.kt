package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Mooshroom (Troll Area) — leaves a mooshroom zone once per spell. */
internal object ModsT3MooshroomOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Keyed once per spell, so repeated hits from one spell never stack zones.
        if (SpellImpact.once(ctx, "mooshroom_zone"))
            ModsT1.spawnArea(ctx, AreaKind.MOOSHROOM_ZONE, 1.5, 60, 20)
    }
}

/*
 * When SpellImpact.once admits the squid_ink key, spawns a squid-ink area through ModsT1.spawnArea
 * with 3.5, 160 and 12.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

internal object SquidOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (!SpellImpact.once(ctx, "squid_ink")) return
        ModsT1.spawnArea(
            ctx, AreaKind.SQUID_INK,
            3.5, 160, 12
        )
    }
}

/*
 * On a hit, it spawns a WITCH_LINGER area through ModsT1.spawnArea, setting witch_cloud_done first
 * so that neither later hits nor WitchOnEnd add another.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx

object WitchOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.flag("witch_cloud_done")) return
        ctx.setFlag("witch_cloud_done")
        ModsT1.spawnArea(ctx, AreaKind.WITCH_LINGER, 2.0, 100, 20)
    }
}

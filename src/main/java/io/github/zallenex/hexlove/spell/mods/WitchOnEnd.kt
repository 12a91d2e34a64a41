/*
 * Spawns a WITCH_LINGER area at ctx.point when the spell never hit; the witch_cloud_done flag,
 * shared with WitchOnHit, limits each spell to one cloud.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.spell.SpellCtx

object WitchOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.everHit || ctx.flag("witch_cloud_done")) return
        ctx.setFlag("witch_cloud_done")
        ModsT1.spawnAreaAt(ctx, AreaKind.WITCH_LINGER, ctx.point, 2.0, 100, 20)
    }
}

/*
 * Applies plague from the caster to the hit target, at most once per impact key.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellPlague

/** Applies plague to the hit target, guarded by a one-time impact key. */
internal object ZombieVillagerOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        // `SpellImpact.once` returns false once the key was used, so later hits skip the plague.
        if (!SpellImpact.once(ctx, "zombie_villager_plague")) return
        SpellPlague.apply(ctx.caster, target)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/** Parrot (Echo) — schedules one echo on hit (shared with miss path). */
internal object ModsT3ParrotOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Only the first hit echoes. The end hook covers spells that never hit.
        if (!SpellImpact.once(ctx, "parrot_echo")) return
        ModsT3.scheduleEcho(ctx)
    }
}

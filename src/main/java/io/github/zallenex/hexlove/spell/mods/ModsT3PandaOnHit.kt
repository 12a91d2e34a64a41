package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.PandaSneeze

/** Panda (Sneeze) — a hit charges a sneeze, at most once per spell. */
internal object ModsT3PandaOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Once set, further hits from this spell skip the charge.
        if (ctx.flag("panda.sneezed")) return
        // A hit without a target neither charges nor sets the flag.
        val target = ctx.target ?: return
        // Only mark the spell as sneezed once a charge actually took.
        if (PandaSneeze.charge(ctx.level, ctx.caster, target)) ctx.setFlag("panda.sneezed")
    }
}

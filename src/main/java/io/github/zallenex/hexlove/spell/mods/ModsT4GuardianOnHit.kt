package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Scales damage by the charge ramp; without one, falls back to the motile's age. */
internal object ModsT4GuardianOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val ramp = ctx.flags["guardian.ramp"] as? Double
        // The age fallback adds up to +0.5 over 30 ticks; e.g. age 15 gives ×1.25.
        if (ramp != null) ctx.damage *= ramp
        else ctx.damage *= 1.0 + ((ctx.motile?.age ?: 0) / 60.0).coerceAtMost(0.5)
    }
}

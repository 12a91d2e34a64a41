package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Guardian beam charges up - damage ramps with how long the motile has lived. */
internal object ModsT4GuardianOnTick : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val m = ctx.motile ?: return
        // Duration times 20 ticks; the floor of 1 avoids dividing by zero. E.g. 2.0 gives 40, so
        // age 20 ramps to 1.25.
        val life = (ctx.stats.duration * 20).coerceAtLeast(1.0)
        val t = (m.age / life).coerceIn(0.0, 1.0)
        ctx.setFlag("guardian.ramp", 1.0 + 0.5 * t)
    }
}

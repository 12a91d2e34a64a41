/*
 * On cast, draws a random value from the level's generator. Below 0.5, the spell's speed is
 * halved, its potency gains 2.0 and it is flagged panda.lazy.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Panda (Lazy) — 50%: slow & strong, else unchanged. */
internal object ModsT3PandaOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val strong = ctx.level.f_46441_.m_188500_() < 0.5
        if (strong) {
            ctx.stats.speed *= 0.5
            ctx.stats.potency += 2.0
            ctx.setFlag("panda.lazy")
        }
    }
}

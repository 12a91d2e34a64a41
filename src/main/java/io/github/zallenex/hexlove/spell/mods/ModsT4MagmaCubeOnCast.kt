package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Magma Cube threads stack; more of them raise the split depth cap (at most 3). */
internal object ModsT4MagmaCubeOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val n = ctx.spell.allThreads.count { it.donor.m_135815_() == "magma_cube" }
        // Three or more magma_cube threads give cap 3; none gives cap 0, so no split.
        ctx.setFlag("magma.cap", n.coerceAtMost(3).toDouble())
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

/**
 * Magma Cube: each contact splits into shards, up to the depth cap set on cast.
 * Depth 0 = root bolt.
 * Shards carry 40% of the parent's damage scale.
 */
internal object ModsT4MagmaCubeOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val bolt = ctx.motile as? SpellBoltEntity ?: return
        // Defaults to cap 1 when the cast flag is missing.
        val cap = (ctx.flags["magma.cap"] as? Double)?.toInt() ?: 1
        val depth = bolt.magmaDepth
        if (depth >= cap) return // at the depth cap: no further split
        // Keyed by this bolt's m_19879_(), so each bolt splits once even on several contacts.
        if (!SpellImpact.once(ctx, "magma_split_" + bolt.m_19879_())) return
        // Shard count shrinks with depth: 4 at the root, 3 at depth 1, 2 from then on.
        val count = (4 - depth).coerceAtLeast(2)
        ModsT4.spawnShards(ctx, ctx.point, count, bolt.damageScale * 0.4, depth + 1)
    }
}

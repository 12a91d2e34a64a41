package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

// Mark the struck entity so it isn't sought again.
internal val ModsT2BatOnHit: (SpellCtx) -> Unit = { ctx ->
    val target = ctx.target
    val m = ctx.motile
    if (target != null && m != null) {
        // Ids are stored as doubles in the same set OnMove filters against.
        BatAlreadyStruckSet(m).add(target.m_19879_().toDouble())
    }
}

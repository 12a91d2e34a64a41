package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellHoming

// Seek the nearest living entity not yet struck and steer the motile toward it.
internal val ModsT2BatOnMove: (SpellCtx) -> Unit = { ctx ->
    val m = ctx.motile
    if (m != null) {
        val pos = m.currentPos()
        // Only living entities within 2.0 of the motile count, and those already in the struck set
        // are skipped.
        ModsT2.nearestLivingExcept(ctx, pos, 2.0, ModsT2.batAlreadyStruck(m))?.let { target ->
            // Strong homing (0.85) with a 1.0 aim refresh.
            SpellHoming.steer(ctx, m, target, 0.85, 1.0)
        }
    }
}

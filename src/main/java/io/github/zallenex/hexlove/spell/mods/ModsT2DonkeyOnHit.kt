/*
 * Calls the overload tracker with 1 on a struck entity, then adds donkey dust; a miss does
 * nothing.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.OverloadTracker

internal val ModsT2DonkeyOnHit: (SpellCtx) -> Unit = { ctx ->
    ctx.target?.let { target ->
        OverloadTracker.apply(target, 1)
        ModsT2.donkeyDust(ctx, target)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx

/** Horse on-tick: reapplies the multiplier while it is live. */
internal object HorseOnTick : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Once the multiplier is no longer live, the stats are left as they are.
        if (ModsT2.horseLive(ctx)) ModsT2.horseApply(ctx)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellFx

/** Horse on-cast: records the base stats, applies the multiplier and cues the gale. */
internal object HorseOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Store the base stats before the horse multiplier is applied.
        ctx.flags["horse.base.potency"] = ctx.stats.potency
        ctx.flags["horse.base.speed"] = ctx.stats.speed
        ctx.flags["horse.base.knockback"] = ctx.stats.knockback
        // Core and shell are stored as doubles alongside the other base values.
        ctx.flags["horse.base.core"] = SpellFx.castCore(ctx).toDouble()
        ctx.flags["horse.base.shell"] = SpellFx.castShell(ctx).toDouble()
        ModsT2.horseApply(ctx)
        // Touch casts at 1.25x or more gain one extra pierce, granted only here and never on tick
        // or move.
        if (ctx.spell.form == SpellForm.TOUCH &&
            ModsT2.horseMultiplier(ctx) >= 1.25
        ) {
            ctx.stats.pierce++
        }
        ModsT2.horseGaleCue(ctx)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Horse payload: fast gale-trailed touch spell whose stats are scaled by the horse multiplier. */
internal object HorseModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.GALE
        mod.shape = SpellShape.ELONGATED
        mod.damage(0.5)
        mod.speedMul(1.6)
        mod.range(1.5)
        // The multiplier is applied at cast, then reapplied on every tick and move while it stays
        // live.
        mod.onCast(HorseOnCast)
        mod.onTick(HorseOnTick)
        mod.onMove(HorseOnMove)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * camel_mod: touch form, dust trail, heavy shape, wide band, with cast/hit/end hooks.
 */
internal object CamelModConfig : (ModSpec) -> Unit {
    /**
     * Sets form, trail and shape, then stats, then hooks; each hook object runs at its own stage
     * of the spell.
     */
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.DUST
        mod.shape = SpellShape.HEAVY

        mod.damage(2.0)
        mod.range(3.0)
        mod.duration(2.0)
        // Width is scaled by 1.2 rather than set outright.
        mod.widthMul(1.2)

        mod.onCast(CamelOnCast)
        mod.onHit(CamelOnHit)
        mod.onEnd(CamelOnEnd)  // point quicksand when the spell ends
    }
}

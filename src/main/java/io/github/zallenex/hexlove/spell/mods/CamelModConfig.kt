package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * camel_mod: touch form, dust trail, heavy shape, wide band, with hit/tick/end hooks.
 */
internal object CamelModConfig : (ModSpec) -> Unit {
    /**
     * Sets form, trail and shape, then stats, then the end hook; the hump-consuming hit and the
     * point-quicksand tick are the CAMEL shell's own in ModsT3.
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

        mod.onEnd(CamelOnEnd)  // point quicksand when the spell ends
    }
}

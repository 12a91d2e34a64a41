package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * fox_mod: touch form, flame trail. A hit weakens the target and drags nearby dropped items
 * to the caster.
 */
internal object FoxModConfig : (ModSpec) -> Unit {
    /**
     * Touch form with a flame trail; the steal effect lives in FoxOnHit.
     */
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.FLAME

        mod.damage(1.0)
        mod.speed(1.0)

        // Weakness applies on every hit, but the item pull runs once.
        mod.onHit(FoxOnHit)
    }
}

package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * frog_mod: touch form, smoke trail. After a hit the victim is yanked toward the caster
 * by a "tongue".
 */
internal object FrogModConfig : (ModSpec) -> Unit {
    /**
     * The whole yank lives in FrogOnHit; this only sets form, trail and damage.
     */
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.SMOKE
        mod.damage(2.0)
        mod.onHit(FrogOnHit)
    }
}

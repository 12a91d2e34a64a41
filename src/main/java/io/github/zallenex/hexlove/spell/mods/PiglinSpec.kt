/*
 * Configures the piglin mod as a touch spell with spark trail and 2.0 damage, running
 * ModsT4PiglinOnCast on cast and PiglinOnHit on hit.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

internal object PiglinSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.SPARK
        mod.damage(2.0)
        mod.onCast(ModsT4PiglinOnCast)
        mod.onHit(PiglinOnHit)
    }
}

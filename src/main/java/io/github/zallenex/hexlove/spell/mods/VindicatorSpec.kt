/*
 * Configures a Vindicator mod as an elongated, dust-trailed touch spell with damage(3.0), and
 * registers VindicatorOnHit as its only hook, with no cast, move or end hooks.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Vindicator — touch; hits disable a shield the victim is raising. */
object VindicatorSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH; mod.trail = TrailStyle.DUST; mod.shape = SpellShape.ELONGATED; mod.damage(3.0)
        mod.onHit(VindicatorOnHit)
    }
}

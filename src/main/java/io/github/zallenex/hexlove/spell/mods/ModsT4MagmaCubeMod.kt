/*
 * Sets up a segmented flame touch whose contacts split into shards.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.SpellShape
import io.github.zallenex.hexlove.spell.TrailStyle

/** Magma Cube: every contact splits into smaller shards. */
internal object ModsT4MagmaCubeMod : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.FLAME
        mod.shape = SpellShape.SEGMENTED
        mod.damage(2.0)
        // On cast, magma.cap is set to the number of magma_cube threads, at most 3; hits split
        // while depth is below it, giving 4 shards at depth 0, then 3, then 2.
        mod.onCast(ModsT4MagmaCubeOnCast)
        mod.onHit(ModsT4MagmaCubeOnHit)
    }
}

/*
 * Sets up the villager touch spell with an emerald trail and damage 2.0, then wires
 * `VillagerOnHit` for per-hit stack grants and `VillagerOnEnd` for the end-of-cast miss check.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/**
 * Villager — touch spell that grants merchant discount stacks on hits and takes stacks
 * away when the cast misses entirely.
 */
internal object VillagerModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.EMERALD
        mod.damage(2.0)
        mod.onHit(VillagerOnHit)
        mod.onEnd(VillagerOnEnd)
    }
}

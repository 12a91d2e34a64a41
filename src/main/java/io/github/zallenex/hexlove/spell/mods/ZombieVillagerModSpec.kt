/*
 * Configures the zombie villager touch spell with a rot trail and damage 2.0, and registers
 * `ZombieVillagerOnHit` to spread plague on contact.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

/** Zombie villager — touched victims are infected with plague. */
internal object ZombieVillagerModSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.TOUCH
        mod.trail = TrailStyle.ROT
        mod.damage(2.0)
        mod.onHit(ZombieVillagerOnHit)
    }
}

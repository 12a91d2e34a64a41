/*
 * Configures the snow golem mod as a frost-trailed bolt with 1.0 damage, an extra snowball on
 * cast, and the slowness and fire-immune bonus on hit.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle

internal object SnowGolemSpec : (ModSpec) -> Unit {
    override fun invoke(mod: ModSpec) {
        mod.form = SpellForm.BOLT
        mod.trail = TrailStyle.FROST
        mod.damage(1.0)
        mod.onCast(SnowGolemOnCast)
        mod.onHit(SnowGolemOnHit)
    }
}

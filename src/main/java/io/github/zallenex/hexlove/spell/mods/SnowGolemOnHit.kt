/*
 * On hit, passes Slowness, 3 * 20 ticks and 1 to SpellImpact.effect, and doubles damage against
 * fire-immune targets.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects

internal object SnowGolemOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val target = ctx.target ?: return
        SpellImpact.effect(target, MobEffects.MOVEMENT_SLOWDOWN, 3 * 20, 1)
        // For example, a base of 1.0 becomes 2.0.
        if (target.fireImmune()) ctx.damage *= 2.0
    }
}

/*
 * When a spell ends with no hit, it damages the living entities within 1.0 of the end point and
 * then bursts there.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.entity.LivingEntity

/** Vex end without a hit: hurt nearby + a burst. */
object VexOnEnd : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        if (ctx.everHit) return
        val c = ctx.point
        // Damage is raised to at least potency, so damage 1.5 with potency 2.0 deals 2.0.
        for (e in ModsT3.nearbyLiving(ctx, c, 1.0)) SpellImpact.hurt(ctx, e, ctx.damage.coerceAtLeast(ctx.stats.potency))
        ModsT4.vexBurst(ctx, c)
    }
}

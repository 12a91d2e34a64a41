/*
 * At cast time, it applies an effect to ctx.target for 120 at level 2 and then runs
 * SpellVampirism.apply; if there is no target, neither step happens.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellVampirism
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.effect.MobEffects

/** Wither Skeleton — vampiric + wither on the target. */
object WitherSkeletonOnCast : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        val t = ctx.target ?: return
        SpellImpact.effect(t, MobEffects.f_19615_, 120, 2)
        // A caster that is not a ServerPlayer is passed as null.
        SpellVampirism.apply(ctx.caster as? ServerPlayer, t)
    }
}

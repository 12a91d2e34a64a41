/*
 * On each hit, applies an effect to the target. Then, at most once per spell and only if a random
 * roll passes, it spawns a mini iron golem at the target, records the caster as its summoner and
 * draws a ring there.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.entity.MiniIronGolem
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.Vec3

/** Iron Golem (Blocking) — mining fatigue; rare (1 in 5) golem ally. */
internal object ModsT3IronGolemOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // With no target there is nothing to affect or stand on, so the hit does nothing.
        val target = ctx.target ?: return
        SpellImpact.effect(target, MobEffects.f_19599_, 60, 2)
        // The once-check comes before the roll, so later hits in the same spell only apply the
        // effect.
        if (!SpellImpact.once(ctx, "iron_golem_spawn")) return
        // Only one in five spells summons a golem.
        if (ctx.level.f_46441_.m_188503_(5) != 0) return
        val level = ctx.level
        @Suppress("UNCHECKED_CAST")
        val golem = (HexloveEntities.MINI_IRON_GOLEM.value as EntityType<MiniIronGolem>).m_20615_(level) ?: return
        val at = target.m_20182_()
        // The golem is placed before it is added to the level, so it appears at the target's spot.
        golem.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_)
        golem.rememberSummoner(ctx.caster.m_20148_())
        level.m_7967_(golem)
        // The ring sits 0.1 above the target's feet.
        SpellFx.ring(level, at.m_82520_(0.0, 0.1, 0.0), Vec3(0.0, 1.0, 0.0), 1.2, 0xC8CBD1, 16)
    }
}

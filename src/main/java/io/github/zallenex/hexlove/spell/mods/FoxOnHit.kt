/*
 * On a hit, applies MobEffects.f_19613_ to the target on every call; only when SpellImpact.once
 * passes for "fox_pull" does it query nearby ItemEntity instances and move each one to the caster
 * with a trail.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.phys.AABB

/** Steal payoff: weakens the victim, and items near it snap to the caster, each with a trail. */
internal object FoxOnHit : (SpellCtx) -> Unit {
    override fun invoke(ctx: SpellCtx) {
        // Without a target there is no effect to apply and nothing to pull items from, so the hook
        // returns early.
        val target = ctx.target ?: return
        SpellImpact.effect(target, MobEffects.f_19613_, 100, 0)
        if (SpellImpact.once(ctx, "fox_pull")) {
        val caster = ctx.caster
        val items = ctx.level.m_6443_(
            ItemEntity::class.java,
            AABB.m_165882_(target.m_20182_(), 8.0, 8.0, 8.0),
            FoxItemFilter(target)
        )
        for (item in items) {
            // The trail starts from the item's m_20182_ as read before m_6034_ moves it, so this
            // call must stay ahead of the move.
            ModsT3.foxItemTrail(ctx, item.m_20182_(), caster.m_20182_())
            item.m_6034_(caster.m_20185_(), caster.m_20186_() + 0.5, caster.m_20189_())
            item.m_20334_(0.0, 0.15, 0.0)
        }
        }
    }
}

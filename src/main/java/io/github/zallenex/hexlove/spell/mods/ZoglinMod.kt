/*
 * Configures a touch spell with the ROT trail and 2.0 damage. On hit it applies an effect to any
 * target. Only for a Mob target, it then collects LivingEntity instances in a box around the
 * target, excluding the caster and the target. The one with the smallest m_82557_ from the
 * target's position goes to m_6710_.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.ModSpec
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.TrailStyle
import io.github.zallenex.hexlove.spell.cast.SpellImpact

import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.AABB

object ZoglinMod : (ModSpec) -> Unit {

    override fun invoke(modSpec: ModSpec) {
        modSpec.form = SpellForm.TOUCH
        modSpec.trail = TrailStyle.ROT

        modSpec.damage(2.0)

        modSpec.onHit { ctx ->
            val target = ctx.target ?: return@onHit
            // Apply Nausea
            SpellImpact.effect(target, MobEffects.f_19604_, 100, 0)
            // A mob target turns on the nearest other living entity
            val targetMob = target as? Mob ?: return@onHit
            val box = AABB.m_165882_(target.m_20182_(), 20.0, 12.0, 20.0)
            val tp = target.m_20182_()
            // If the search finds nothing, minByOrNull returns null, so m_6710_ is not called.
            ctx.level.m_6443_(LivingEntity::class.java, box) { it != ctx.caster && it != target && it.m_6084_() }
                .minByOrNull { it.m_20182_().m_82557_(tp) }?.let { targetMob.m_6710_(it) }
        }
    }
}

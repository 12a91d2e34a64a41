/*
 * Hit helpers for spells that work on a cast's context: a once-per-target guard kept in the
 * context's flags, magic damage from the caster, knockback away from a point, and status effects,
 * with a sound only when the game accepts the hit or effect.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

/**
 * Shared hit helpers for spells: damage, knockback and status effects,
 * each with its sound, plus a once-per-target guard.
 */
object SpellImpact {

    /**
     * Returns true the first time a tag meets this target in this context and false after, keyed
     * by tag and entity id; with no target it always returns true.
     */
    fun once(ctx: SpellCtx, tag: String): Boolean {
        val target = ctx.target ?: return true
        val key = "once:$tag:${target.id}"
        if (ctx.flag(key)) return false
        ctx.setFlag(key) // mark this target as handled for the tag
        return true
    }

    fun hurt(ctx: SpellCtx, victim: LivingEntity, amount: Double) {
        if (amount <= 0.0) return
        val source = ctx.caster.damageSources().indirectMagic(ctx.caster, ctx.caster)
        // The impact sound plays only if the hurt call reports damage was dealt.
        if (victim.hurt(source, amount.toFloat())) {
            SpellSounds.playImpact(victim.level(), victim.position().add(0.0, victim.bbHeight * 0.5, 0.0), amount)
        }
    }

    fun knock(ctx: SpellCtx, victim: LivingEntity, from: Vec3, strength: Double) {
        if (strength <= 0.0) return
        val dir = victim.position().subtract(from).normalize()
        // Knockback takes the direction toward its source, so the away vector is negated; strength
        // is halved.
        victim.knockback(strength * 0.5, -dir.x, -dir.z)
    }

    fun effect(victim: LivingEntity, effect: MobEffect, ticks: Int, amplifier: Int = 0) {
        if (victim.addEffect(MobEffectInstance(effect, ticks, amplifier))) {
            SpellSounds.playStatus(victim.level(), victim.position().add(0.0, victim.bbHeight * 0.5, 0.0), effect, amplifier)
        }
    }
}

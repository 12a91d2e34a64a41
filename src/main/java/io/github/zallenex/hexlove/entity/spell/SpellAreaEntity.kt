package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellPacify

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity

/**
 * Shared so the pacify and the effect below last equally long.
 */
private const val SHEEP_WOOL_PACIFY_TICKS = 60

internal fun applySheepWool(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    SpellPacify.apply(v, SHEEP_WOOL_PACIFY_TICKS)
    v.m_7292_(MobEffectInstance(MobEffects.f_19610_, SHEEP_WOOL_PACIFY_TICKS, 0, false, false, true))
    // Particles need a server level. Elsewhere the effects above still apply but nothing is
    // spawned.
    val server = area.m_9236_() as? ServerLevel ?: return
    server.m_8767_(ParticleTypes.f_123796_, v.m_20185_(), v.m_20188_() + 0.3,
        v.m_20189_(), 2, v.m_20205_() * 0.35, 0.1, v.m_20205_() * 0.35, 0.0)
}

/** Magic damage credited to the caster when one is known, plain magic otherwise. */
private fun areaMagicSource(area: SpellAreaEntity, level: ServerLevel): DamageSource =
    area.casterPlayer()?.let { level.m_269111_().m_269104_(area, it) }
        ?: level.m_269111_().m_269425_()

internal fun applyCreeperBlast(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    val level = area.m_9236_() as? ServerLevel ?: return
    // A present ctx always wins, even with zero damage. basePotency is used only without one.
    val damage = if (c != null) c.damage else area.basePotency
    // Base 1.0 plus the knockback stat, halved below: a stat of 1.0 gives 1.0, and no ctx gives
    // 0.5.
    val kb = (c?.stats?.knockback ?: 0.0) + 1.0
    v.m_6469_(areaMagicSource(area, level), damage.toFloat())
    // Push the victim away from the zone's centre.
    val dir = v.m_20182_().m_82546_(area.m_20182_()).m_82541_()
    v.m_147240_(kb * 0.5, -dir.f_82479_, -dir.f_82481_)
}

internal fun applyElderBeam(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    val level = area.m_9236_() as? ServerLevel ?: return
    // Unlike the creeper blast, this uses potency rather than damage: potency 8.0 deals 4.0.
    val potency = c?.stats?.potency ?: area.basePotency
    v.m_6469_(areaMagicSource(area, level), (potency * 0.5).toFloat())
    SpellImpact.effect(v, MobEffects.f_19599_, 20, 2)
}

internal fun applyEvokerFang(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    if (area.fangStruck) return
    val level = area.m_9236_() as? ServerLevel ?: return
    // Floored so a weak strike, such as 0.4, still deals 1.0.
    val damage = (if (c != null) c.damage else area.basePotency).coerceAtLeast(1.0)
    v.m_6469_(areaMagicSource(area, level), damage.toFloat())
}

package io.github.zallenex.hexlove.entity.spell

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellSounds
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The Aura spell form's entity: a field around the aim point (or the caster) that hits living
 * entities inside its range on a schedule set by the tick-rate stat, until its duration runs out.
 * On the client the entity instead starts the form's sound loop.
 */
class SpellAuraEntity(
    type: EntityType<out SpellAuraEntity>,
    level: Level,
) : AbstractSpellEntity(type, level) {

    private var localAge = 0
    private var lastHitTick = 0
    private var syncedOnce = false

    // Lazy spider-mote check, cached on first read.
    private var spiderCached: Boolean? = null

    private fun hasSpider(ctx: SpellCtx): Boolean {
        // Computed once per entity; threads added later are not seen.
        spiderCached?.let { return it }
        val found = ctx.spell.allThreads.any { it.donor.m_135815_() == "spider" }
        spiderCached = found
        return found
    }

    override fun m_8119_() {
        super.m_8119_()

        if (m_9236_().f_46443_) {
            if (!loopStarted) {
                val loopEvent = ClientBridges.loopEventFor(SpellForm.AURA)
                if (loopEvent != null) ClientBridges.startSpellFormLoop(this, loopEvent, 0.28f)
                // Set even when no loop event exists, so the lookup is not retried every tick.
                loopStarted = true
            }
            return
        }

        val ctx = this.ctx
        if (ctx == null) { m_146870_(); return }

        // Set once from range on the first server tick; later range changes don't resize it.
        if (!syncedOnce) { renderWidth = ctx.stats.range.toFloat(); syncedOnce = true }

        // Duration is in seconds, converted to ticks and truncated: 2.5 seconds gives 50 ticks.
        val duration = (ctx.stats.duration * 20).toInt()
        // Effect center: the aim override, falling back to the caster.
        val center = ctx.overrideAim ?: ctx.caster.m_20182_()

        // With a 50-tick duration the aura acts on ages 1 to 50 and ends on the 51st tick.
        localAge++
        if (localAge > duration) {
            ctx.motile = null
            // End the spell at the aura's center.
            ctx.point = center
            ctx.spell.fireHooks(ctx) { it.onEnd(ctx) }
            SpellSounds.playEnd(m_9236_(), center, SpellForm.AURA)
            m_146870_()
            return
        }

        // Follows the center each tick, so the aura moves with the caster when there is no aim
        // override.
        m_6034_(center.f_82479_, center.f_82480_, center.f_82481_)

        if (hasSpider(ctx) && localAge % SPIDER_PERIMETER_PARTICLE_PERIOD == 0) emitPerimeter(ctx, center)

        // One hit every 20/tickRate ticks, truncated and never under 1. A tick rate of 3 gives
        // 6.67, so every 6 ticks. Any rate above 20 still gives one hit per tick.
        val tickEvery = maxOf(1, (20.0 / ctx.stats.tickRate).toInt())
        // lastHitTick starts at 0, so the first hit lands once localAge reaches tickEvery, not on
        // the first tick.
        if (localAge - lastHitTick >= tickEvery) {
            lastHitTick = localAge
            ctx.motile = null
            ctx.spell.fireHooks(ctx) { it.onTick(ctx) }
            hitTick(ctx)
        }
    }

    private fun emitPerimeter(ctx: SpellCtx, center: Vec3) {
        val sl = m_9236_() as? ServerLevel ?: return
        val range = ctx.stats.range
        // Slow angular drift so dots orbit the circumference rather than sitting frozen.
        val drift = (localAge * 0.05) % (2 * PI)
        for (k in 0 until PERIMETER_POINTS) {
            // Sixteen points spaced 22.5 degrees apart.
            val t = drift + (2 * PI * k / PERIMETER_POINTS)
            val x = center.f_82479_ + range * cos(t)
            val z = center.f_82481_ + range * sin(t)
            // With a count of 0 the offsets act as velocity: a small upward drift.
            sl.m_8767_(
                ConjureParticleOptions(SPIDER_WEB_COLOUR),
                x, center.f_82480_ + 0.15, z,
                0, 0.0, 0.02, 0.0, 0.0,
            )
        }
    }

    private fun hitTick(ctx: SpellCtx) {
        val sl = m_9236_() as? ServerLevel ?: return
        // Effect center: the aim override when set, otherwise the caster. Range and the visible
        // ring read from here.
        val center = ctx.overrideAim ?: ctx.caster.m_20182_()
        // Line-of-sight rays start half a block above the aim point, or at the caster's eyes.
        val pullOrigin = ctx.overrideAim
            ?.let { it.m_82520_(0.0, 0.5, 0.0) }
            ?: ctx.caster.m_146892_()
        val range = ctx.stats.range.toDouble()
        val throughBlocks = ctx.flag("aura.through_blocks")
        // The box takes full widths, so range * 2 reaches range out from the center on each axis.
        // The distance test in the filter then trims the cube to a sphere.
        val box = AABB.m_165882_(center, range * 2, range * 2, range * 2)
        var hits = sl.m_6443_(LivingEntity::class.java, box) { e ->
            e !== ctx.caster && e.m_6084_() &&
            (e !is Player || !(e.m_5833_() || e.m_150110_().f_35934_)) &&
            e.m_20182_().m_82554_(center) <= range &&
            (throughBlocks || hasLineOfSight(pullOrigin, e))
        }
        // Pierce caps how many targets get hit per tick — sorted by distance so the nearest are
        // served first.
        if (ctx.stats.pierce > 0) {
            // Squared distance sorts in the same order as distance.
            hits = hits.sortedBy { it.m_20182_().m_82557_(center) }.take(ctx.stats.pierce)
        }
        val hasSpider = hasSpider(ctx)
        for (target in hits) {
            ctx.target = target
            ctx.point = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
            ctx.damage = ctx.stats.potency * SpellForm.AURA.potencyMultiplier
            ctx.everHit = true
            ctx.spell.fireHooks(ctx) { it.onHit(ctx) }
            SpellImpact.hurt(ctx, target, ctx.damage)
            SpellImpact.knock(ctx, target, center, ctx.stats.knockback)
            SpellFx.burst(sl, ctx.point, coreColour, 2, 0.2)
            // Spider mote: pull the target toward the center and slow it, at the same cadence
            // as the hit.
            if (hasSpider) {
                val toCenter = center.m_82546_(target.m_20182_())
                val len = toCenter.m_82553_()
                // Skips targets almost at the center, where dividing by a near-zero length would
                // give a huge pull.
                if (len > 0.1) {
                    // Normalise, then scale. Both constants are fixed, so the pull is always 0.28
                    // per hit.
                    val pull = toCenter.m_82490_(1.0 / len)
                        .m_82490_(SPIDER_PULL_STRENGTH.coerceAtMost(SPIDER_PULL_MAX_SPEED))
                    target.m_20256_(target.m_20184_().m_82549_(pull))
                    target.f_19864_ = true
                }
                // Lasts 60 ticks (3 seconds) at amplifier 1.
                target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false))
            }
        }
        // Ring marking the field's edge.
        SpellFx.ring(sl, center.m_82520_(0.0, 0.1, 0.0), Vec3(0.0, 1.0, 0.0), range, shellColour, 14)
    }

    /** True when no block collider sits between the origin and the target's mid-height. */
    fun hasLineOfSight(origin: Vec3, target: LivingEntity): Boolean {
        val targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
        val hit = m_9236_().m_45547_(
            ClipContext(origin, targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
        )
        // Only a block hit blocks sight; a miss counts as clear.
        return hit.m_6662_() != HitResult.Type.BLOCK
    }

    companion object {
        // White tint for the spider perimeter particles.
        private const val SPIDER_WEB_COLOUR = 0xFFFFFF
        // Dots around the circumference when the spider mote rides along, spawned every few ticks.
        private const val PERIMETER_POINTS = 16
        private const val SPIDER_PERIMETER_PARTICLE_PERIOD = 4
        // Per-hit pull applied to mobs when spider rides along on an aura.
        private const val SPIDER_PULL_STRENGTH = 0.28
        private const val SPIDER_PULL_MAX_SPEED = 0.6
    }
}

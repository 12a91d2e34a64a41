package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * The Panda's snot sneeze: after a short inhale the victim sneezes a broad
 * cone of snot ahead of itself. Everything caught in the cone is damaged,
 * shoved away and stained with SNOTTED.
 */
object PandaSneeze {
    /** Breath-in before the cone erupts. */
    const val WIND_UP_TICKS = 6

    /** Duration of the snotted effect. */
    const val SNOT_TICKS = 160

    /** Multiplier on the target's jump while snotted. */
    const val JUMP_FACTOR = 0.63f

    // Cone geometry.
    private const val CONE_LENGTH = 8.0
    private const val CONE_COS = 0.62 // ≈52° half-angle
    /** Within this distance of the apex the cone hits regardless of facing. */
    private const val CONE_APEX_RADIUS = 1.4

    private const val MAX_KNOCKBACK = 3.2
    private const val MAX_LIFT = 0.34
    private const val CASTER_KNOCKBACK = 1.5
    private const val CASTER_LIFT = 0.22
    private const val MIN_DAMAGE = 1.0f
    private const val MAX_DAMAGE = 3.0f

    private const val GLOB_INTERVAL = 3L

    // Particle rings drawn along the cone.
    private const val CONE_RINGS = 11
    private const val RING_BASE = 5
    private const val RING_GROWTH = 2

    /** A charged-up sneeze brewing before it erupts. */
    private class Pending(
        val victim: LivingEntity,
        val casterId: UUID,
        val fireAt: Long,
    )

    /**
     * Holds strong references until the sneeze fires or the victim fails the alive check.
     */
    private val pending = ArrayList<Pending>()

    /**
     * Weakly keyed, so unreferenced entities fall out even if tickSnotted never visits them.
     */
    private val snotted: MutableSet<LivingEntity> =
        Collections.newSetFromMap(WeakHashMap())

    /**
     * Begin the wind-up on the victim. Returns false if a sneeze is already
     * pending on them.
     */
    fun charge(level: ServerLevel, caster: Player, victim: LivingEntity): Boolean {
        /**
         * Identity match, one pending sneeze per victim. A duplicate adds nothing and plays no
         * sound.
         */
        if (pending.any { it.victim === victim }) return false
        pending.add(
            Pending(victim, caster.m_20148_(), level.m_46467_() + WIND_UP_TICKS)
        )
        // The inhale sound.
        level.m_6263_(
            null,
            victim.m_20185_(),
            victim.m_20186_(),
            victim.m_20189_(),
            HexloveSounds.PANDA_INHALE.value,
            SoundSource.HOSTILE,
            0.9f,
            1.0f
        )
        return true
    }

    /** True while the target is snotted, so its jump gets capped. */
    @JvmStatic
    fun capsJump(target: LivingEntity): Boolean =
        target.m_21023_(HexloveEffects.SNOTTED.value)

    fun tick(level: ServerLevel) {
        tickPending(level)
        tickSnotted(level)
    }

    /**
     * Pending sneezes are dropped unfired. Effects already applied stay on their targets.
     */
    fun clear() {
        pending.clear()
        snotted.clear()
    }

    private fun tickPending(level: ServerLevel) {
        if (pending.isEmpty()) return
        val now = level.m_46467_()
        val iter = pending.iterator()
        while (iter.hasNext()) {
            val p = iter.next()
            val v = p.victim
            // Dropped whichever level is ticking, so entries are never stranded once this check
            // fails.
            if (!v.m_6084_()) {
                iter.remove()
                continue
            }
            // Only the victim's own level fires its sneeze.
            if (v.m_9236_() !== level) continue
            // Fires on the first tick at or past fireAt, so a skipped tick delays the sneeze but
            // never repeats it.
            if (now < p.fireAt) {
                inhaleParticles(level, v)
                continue
            }
            // Removed through the iterator before blasting, so each entry fires exactly once.
            iter.remove()
            blast(level, p)
        }
    }

    /** Particles drawn in toward the victim's head during the wind-up. */
    private fun inhaleParticles(level: ServerLevel, v: LivingEntity) {
        val head = v.m_20182_().m_82520_(0.0, v.m_20206_() * 0.85, 0.0)
        val rng = level.f_46441_
        repeat(5) {
            val yaw = rng.m_188500_() * Math.PI * 2.0
            // The pitch range runs from about -0.49 to 0.91 radians, biased upward.
            val pitch = (rng.m_188500_() - 0.35) * 1.4
            val dist = 1.3 + rng.m_188500_() * 0.6
            val from = head.m_82520_(
                cos(yaw) * cos(pitch) * dist,
                sin(pitch) * dist,
                sin(yaw) * cos(pitch) * dist
            )
            // Inward drift = being pulled in for a deep breath.
            val toward = head.m_82546_(from).m_82541_().m_82490_(0.55)
            level.m_8767_(
                ParticleTypes.f_123796_,
                from.f_82479_,
                from.f_82480_,
                from.f_82481_,
                0,
                toward.f_82479_,
                toward.f_82480_,
                toward.f_82481_,
                1.0
            )
        }
    }

    private fun blast(level: ServerLevel, p: Pending) {
        val v = p.victim
        val apex = v.m_20182_().m_82520_(0.0, v.m_20206_() * 0.8, 0.0)
        val dir = coneDirection(v)

        // The release.
        level.m_6263_(
            null,
            apex.f_82479_,
            apex.f_82480_,
            apex.f_82481_,
            HexloveSounds.PANDA_SNEEZE.value,
            SoundSource.HOSTILE,
            1.4f,
            1.0f
        )
        drawCone(level, apex, dir)
        applySnot(level, v)

        // When this lookup yields null, damage uses the fallback source and the caster shove is
        // skipped.
        val caster = level.m_46003_(p.casterId)
        val source = caster?.m_269291_()?.m_269104_(caster, caster)
            ?: level.m_269111_().m_269425_()

        var casterHit = false
        for (t in level.m_6443_(
            LivingEntity::class.java,
            AABB.m_165882_(apex, 16.0, 16.0, 16.0)
        ) { e ->
            e !== v && e.m_6084_() && e !is SummonedByPlayer &&
                (e !is Player || !e.m_5833_())
        }) {
            val box = t.m_20191_()
            // Distance is measured to the nearest point of the target's box, not its position, so
            // a large body whose edge pokes into the cone is hit. When the apex lies inside the
            // box the distance is 0.
            val near = nearestPoint(box, apex)
            val toT = near.m_82546_(apex)
            val dist = toT.m_82553_()
            if (dist > CONE_LENGTH) continue // beyond the cone's reach
            // Inside the apex sphere the blast touches regardless of facing.
            // Beyond it, the classic cone test.
            if (dist > CONE_APEX_RADIUS &&
                toT.m_82541_().m_82526_(dir) < CONE_COS
            ) {
                continue
            }
            // Recorded so a caster already inside the cone isn't shoved a second time below.
            if (t === caster) casterHit = true

            // Linear falloff. At distance 0 this gives 3.0 damage, 3.2 knockback and 0.34 lift; at
            // 4 it gives 2.0, 1.6 and 0.17; at 8 it gives 1.0 damage and no shove.
            val f = (1.0 - dist / CONE_LENGTH).coerceIn(0.0, 1.0)
            t.m_6469_(source, MIN_DAMAGE + (MAX_DAMAGE - MIN_DAMAGE) * f.toFloat())
            shove(
                t,
                blastDirection(apex, t, dir),
                MAX_KNOCKBACK * f,
                MAX_LIFT * f
            )
            applySnot(level, t)
        }

        // The caster is shoved back too unless the cone already hit them.
        if (!casterHit) {
            caster?.let { shove(it, blastDirection(apex, it, dir), CASTER_KNOCKBACK, CASTER_LIFT) }
        }
    }

    /**
     * The cone of snot: puffs filling a broad, soft-edged wedge that billows
     * forward along the blast direction.
     */
    private fun drawCone(level: ServerLevel, apex: Vec3, dir: Vec3) {
        val rng = level.f_46441_
        // With coneDirection's axis, y is about 0.18, so the up helper is used. The X fallback
        // keeps the cross product from collapsing for steep axes.
        val helper = if (abs(dir.f_82480_) > 0.9) Vec3(1.0, 0.0, 0.0) else Vec3(0.0, 1.0, 0.0)
        val right = dir.m_82537_(helper).m_82541_()
        val up = right.m_82537_(dir).m_82541_()
        // At the full length of 8, the rim radius is 5.28.
        val tan = 0.66 // radius at the far rim / length
        // 8 / 11 ≈ 0.73 per ring. Each ring sits at its midpoint, jittered by up to ±0.3 step.
        val step = CONE_LENGTH / CONE_RINGS
        for (r in 0 until CONE_RINGS) {
            // Rings thicken toward the tip; length carries jitter so the rim
            // is soft, cloud-like — not a ruler edge.
            val len = step * (r + 0.5) +
                (rng.m_188500_() - 0.5) * step * 0.6
            val ringRadius = len * tan
            // From 5 puffs on the first ring to 25 on the last, 165 in all.
            val pellets = RING_BASE + r * RING_GROWTH
            for (i in 0 until pellets) {
                val ang = (i.toDouble() / pellets) * Math.PI * 2.0 + rng.m_188500_() * 0.7
                // The square root spreads puffs evenly over the disc's area instead of bunching
                // them at the centre.
                val rad = ringRadius * sqrt(rng.m_188500_())
                val lateral = right.m_82490_(cos(ang) * rad).m_82549_(up.m_82490_(sin(ang) * rad))
                val at = apex.m_82549_(dir.m_82490_(len)).m_82549_(lateral)
                // Velocity forward along the cone and slightly outward from the axis.
                val vel = dir.m_82490_(0.30 + rng.m_188500_() * 0.18)
                    .m_82549_(lateral.m_82541_().m_82490_(0.06))
                level.m_8767_(
                    HexloveParticles.SNEEZE_PUFF.value,
                    at.f_82479_,
                    at.f_82480_,
                    at.f_82481_,
                    0,
                    vel.f_82479_,
                    vel.f_82480_,
                    vel.f_82481_,
                    1.0
                )
            }
            // Scattered bigger puffs for body.
            if (r % 2 == 1) {
                val ang = rng.m_188500_() * Math.PI * 2.0
                val rad = ringRadius * sqrt(rng.m_188500_())
                val at = apex.m_82549_(dir.m_82490_(len))
                    .m_82549_(right.m_82490_(cos(ang) * rad))
                    .m_82549_(up.m_82490_(sin(ang) * rad))
                level.m_8767_(
                    HexloveParticles.SNOT_GLOB.value,
                    at.f_82479_,
                    at.f_82480_,
                    at.f_82481_,
                    2,
                    0.15,
                    0.08,
                    0.15,
                    0.02
                )
            }
        }
    }

    private fun shove(target: LivingEntity, dir: Vec3, strength: Double, lift: Double) {
        if (strength > 0.0) {
            // Strength is halved and the direction negated, so a point-blank hit passes 1.6.
            target.m_147240_(strength * 0.5, -dir.f_82479_, -dir.f_82481_)
        }
        // Lift is added even when strength is zero, though at zero falloff it is also zero.
        target.m_20256_(target.m_20184_().m_82520_(0.0, lift, 0.0))
        target.f_19864_ = true
    }

    private fun applySnot(level: ServerLevel, target: LivingEntity) {
        target.m_7292_(
            MobEffectInstance(
                HexloveEffects.SNOTTED.value,
                SNOT_TICKS,
                0,
                false,
                true,
                true
            )
        )
        snotted.add(target)
        level.m_8767_(
            HexloveParticles.SNOT_GLOB.value,
            target.m_20185_(),
            target.m_20186_() + target.m_20206_() * 0.6,
            target.m_20189_(),
            8,
            target.m_20205_() * 0.45,
            target.m_20206_() * 0.35,
            target.m_20205_() * 0.45,
            0.02
        )
    }

    /**
     * Snotted mobs drop any player they target or were last hurt by, every
     * tick, and drip snot particles. Entries leave once dead or once the
     * effect wears off.
     */
    private fun tickSnotted(level: ServerLevel) {
        if (snotted.isEmpty()) return
        val now = level.m_46467_()
        val iter = snotted.iterator()
        while (iter.hasNext()) {
            val t = iter.next()
            // Both exit conditions are checked before the level test, so any level's tick can
            // prune them.
            if (!t.m_6084_() || !t.m_21023_(HexloveEffects.SNOTTED.value)) {
                iter.remove()
                continue
            }
            // Entities in another level are left to that level's tick.
            if (t.m_9236_() !== level) continue
            if (t is Mob) {
                if (t.m_5448_() is Player) t.m_6710_(null)
                if (t.m_21188_() is Player) t.m_6703_(null)
            }
            // All tracked entities drip on the same game ticks, every third one.
            if (now % GLOB_INTERVAL == 0L) {
                level.m_8767_(
                    HexloveParticles.SNOT_GLOB.value,
                    t.m_20185_(),
                    t.m_20186_() + t.m_20206_() * 0.55,
                    t.m_20189_(),
                    2,
                    t.m_20205_() * 0.5,
                    t.m_20206_() * 0.4,
                    t.m_20205_() * 0.5,
                    0.01
                )
            }
        }
    }

    private fun coneDirection(victim: LivingEntity): Vec3 {
        // Degrees to radians. The 0.18 rise, once normalized, tilts the cone about 10° upward.
        val yaw = victim.f_20885_ * (Math.PI / 180.0)
        return Vec3(-sin(yaw), 0.0, cos(yaw)).m_82520_(0.0, 0.18, 0.0).m_82541_()
    }

    private fun blastDirection(apex: Vec3, target: LivingEntity, axis: Vec3): Vec3 {
        val dx = target.m_20185_() - apex.f_82479_
        val dz = target.m_20189_() - apex.f_82481_
        val len = sqrt(dx * dx + dz * dz)
        // A target straight above or below the apex falls back to the axis instead of dividing by
        // nearly zero. That axis keeps its vertical part.
        if (len < 0.001) return axis
        return Vec3(dx / len, 0.0, dz / len)
    }

    /**
     * Clamping each axis gives the closest point. A point already inside the box is returned
     * unchanged.
     */
    private fun nearestPoint(box: AABB, from: Vec3): Vec3 = Vec3(
        from.f_82479_.coerceIn(box.f_82288_, box.f_82291_),
        from.f_82480_.coerceIn(box.f_82289_, box.f_82292_),
        from.f_82481_.coerceIn(box.f_82290_, box.f_82293_)
    )
}

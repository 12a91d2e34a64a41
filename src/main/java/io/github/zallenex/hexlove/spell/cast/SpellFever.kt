package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.behavior.goals.hasRangedBody
import io.github.zallenex.hexlove.behavior.goals.launchAlong
import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.registry.HexloveParticles
import java.util.WeakHashMap
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.core.Direction
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.block.BaseFireBlock

/**
 * Fever applied to hostiles. For [FEVER_TICKS] the mob is slowed in short
 * pulses, loses its target, jitters its head and body and gets random
 * sideways kicks. When the mark runs out the mob bursts: damage, a speed
 * effect, fire on itself and on living entities within [BURST_RADIUS]
 * blocks, and fire on the ground around its feet.
 *
 * Wild shots: the target is cleared each tick during Fever; ranged mobs
 * instead fire in random directions via [launchAlong].
 *
 * Anti-loop: [immune] keeps a freshly bursted mob from being Fevered again
 * for [IMMUNITY_TICKS] game ticks.
 */
object SpellFever {
    const val FEVER_TICKS: Int = 100           // 5s of Fever
    const val IMMUNITY_TICKS: Int = 80         // 4s cooldown after a burst
    const val RUN_TICKS: Int = 300             // 15s
    const val BURST_DAMAGE: Float = 2.0f
    private const val BURST_RADIUS: Double = 3.5
    private const val FIRE_SECONDS: Int = 6
    // Wild shot cadence — every 24 ticks (~1.2 s) per ranged body.
    private const val WILD_SHOT_INTERVAL: Long = 24L
    // Min angular distance from "toward player" for a wild shot to fly.
    private const val PLAYER_AVOIDANCE_HALF_ANGLE = 0.6  // radians

    /**
     * Only the expiry is kept; every effect is derived from game time each tick.
     */
    private class Mark(var expiresAt: Long)

    private val marked = WeakHashMap<LivingEntity, Mark>()

    // Per-entity immunity — game time until which [apply] refuses the mob
    // after it has burst.
    private val immune = WeakHashMap<LivingEntity, Long>()

    /** True iff [target] was marked (or had its mark refreshed). */
    fun apply(target: LivingEntity): Boolean {
        /**
         * Players and player summons are never marked. The false return tells the caller nothing
         * happened.
         */
        if (target is Player || target is SummonedByPlayer) return false
        val now = target.m_9236_().m_46467_()
        val freeAt = immune[target] ?: 0L
        /**
         * A mob that has burst is refused until its immunity time passes.
         */
        if (freeAt > now) return false  // mob is in post-Fever immunity window
        val existing = marked[target]
        val until = now + FEVER_TICKS
        /**
         * A refresh resets the full FEVER_TICKS from now. Since now only grows, this never
         * shortens a mark.
         */
        if (existing != null) existing.expiresAt = until
        else marked[target] = Mark(until)
        return true
    }

    fun tick(level: ServerLevel) {
        // Drop expired immunity entries.
        if (immune.isNotEmpty()) {
            val now = level.m_46467_()
            // Dead mobs are dropped with their immunity so the map doesn't hold them.
            immune.entries.removeAll { it.value <= now || !it.key.m_6084_() }
        }
        if (marked.isEmpty()) return
        val now = level.m_46467_()
        val rng = level.f_46441_
        val iter = marked.entries.iterator()
        while (iter.hasNext()) {
            val (target, mark) = iter.next()
            // A mob that dies while Fevered is removed without a burst.
            if (!target.m_6084_()) { iter.remove(); continue }
            if (target.m_9236_() !== level) continue

            // The mark is removed before burst, so each mark bursts exactly once. burst then sets
            // immunity, which blocks an immediate re-mark.
            if (mark.expiresAt <= now) {
                iter.remove()
                burst(level, target)
                continue
            }

            if (now % 10L == 0L) {
                // A 20-tick effect reapplied every 10 ticks overlaps itself, so the slow doesn't
                // lapse between pulses.
                target.m_7292_(MobEffectInstance(MobEffects.f_19597_, 20, 2, false, false, false))
            }

            // Jitter the head and body rotation — head swings fast, body lags.
            val mob = target as? Mob
            if (mob != null) {
                // The target is cleared every tick, so the mob cannot reacquire one while Fevered.
                mob.m_6710_(null)
                if (now % 3L == 0L) {
                    // Every third tick the head turns up to ±20 degrees and the body up to ±6.
                    mob.f_20885_ = mob.f_20885_ + (rng.m_188501_() - 0.5f) * 40f
                    mob.f_20883_ = mob.f_20883_ + (rng.m_188501_() - 0.5f) * 12f
                }
                // Wild shot — ranged mobs panic-fire in random directions,
                // steering clear of the nearest player when possible.
                if (now % WILD_SHOT_INTERVAL == 0L && mob.hasRangedBody()) {
                    // Only a player within 32 blocks shapes the shot; with none nearby, any yaw is
                    // allowed.
                    val nearestPlayer = level.m_45930_(mob, 32.0)
                    val forbiddenYaw = nearestPlayer?.let {
                        val dx = it.m_20185_() - mob.m_20185_()
                        val dz = it.m_20189_() - mob.m_20189_()
                        // With the player almost straight above or below, there is no horizontal
                        // direction to avoid, so no cone is applied.
                        if (dx * dx + dz * dz < 1e-6) null else atan2(dz, dx)
                    }
                    // Random yaw rejection — sample up to 6 times while the
                    // sample falls inside the forbidden cone, then fire
                    // anyway (better cosmetic than no shot).
                    var yaw = 0.0
                    var attempts = 0
                    do {
                        // The yaw is uniform over a full turn, from -π to π.
                        yaw = (rng.m_188500_() - 0.5) * 2.0 * Math.PI
                        attempts++
                    } while (forbiddenYaw != null && attempts < 6 &&
                        angularDistance(yaw, forbiddenYaw) < PLAYER_AVOIDANCE_HALF_ANGLE)
                    // cos goes to x and sin goes to z, matching atan2(dz, dx) above, so the
                    // forbidden cone points at the player.
                    val dxDir = cos(yaw)
                    val dzDir = sin(yaw)
                    // Pitch lies in [-0.14, 0.21), so shots lean slightly upward.
                    val dyDir = (rng.m_188500_() - 0.4) * 0.35
                    mob.launchAlong(dxDir, dyDir, dzDir)
                }
            }

            // Visible panic — spark stream every tick, extra particles every other tick.
            level.m_8767_(
                HexloveParticles.FEVER_SPARK.value,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.75, target.m_20189_(),
                2, 0.35, 0.25, 0.35, 0.0,
            )
            if (now % 2L == 0L) {
                level.m_8767_(
                    ParticleTypes.f_123796_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.9, target.m_20189_(),
                    2, 0.25, 0.1, 0.25, 0.02,
                )
            }

            // Velocity injection — random sideways kick every 6 ticks.
            if (now % 6L == 0L) {
                // Each horizontal axis gets up to ±0.075 added, while vertical velocity is kept.
                val kick = 0.15
                target.m_20334_(
                    target.m_20184_().f_82479_ + (rng.m_188500_() - 0.5) * kick,
                    target.m_20184_().f_82480_,
                    target.m_20184_().f_82481_ + (rng.m_188500_() - 0.5) * kick,
                )
                target.f_19864_ = true
            }
        }
    }

    /**
     * Smallest angular distance between two yaws, in [0, π]. Handles wrap so
     * a yaw of -3.0 vs +3.0 reports as ~0.28 not 6.0.
     */
    private fun angularDistance(a: Double, b: Double): Double {
        // Example: a yaw of -3.0 against 3.0 gives -6.0, plus 2π, which is about 0.283.
        var d = a - b
        while (d > kotlin.math.PI) d -= 2.0 * kotlin.math.PI
        while (d < -kotlin.math.PI) d += 2.0 * kotlin.math.PI
        return kotlin.math.abs(d)
    }

    private fun burst(level: ServerLevel, target: LivingEntity) {
        // Small explosion-flavored effect: damage + speed + fire.
        val at = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.6, 0.0)
        // Immunity is still set at the end even if this damage kills the target.
        target.m_6469_(level.m_269111_().m_269425_(), BURST_DAMAGE)
        target.m_7292_(MobEffectInstance(MobEffects.f_19596_, 300, 0, false, true, true))
        target.m_20254_(FIRE_SECONDS)

        // Ring entities — anything in BURST_RADIUS, excluding the burster and player summons.
        val aabb = target.m_20191_().m_82400_(BURST_RADIUS)
        val nearby = level.m_6443_(LivingEntity::class.java, aabb) {
            // Players are not excluded here, unlike in apply, so the ring burns nearby players
            // too.
            it !== target && it.m_6084_() && it !is SummonedByPlayer
        }
        for (e in nearby) {
            e.m_20254_(FIRE_SECONDS)
            e.m_6469_(level.m_269111_().m_269425_(), 1.0f)
        }

        // If the target stands on a sturdy block, light fire in the 3x3
        // around its feet wherever the spot is air over a sturdy top face.
        val below = target.m_20183_().m_7495_()
        val floor = level.m_8055_(below)
        // The 3x3 fire is only lit when the target itself stands on a sturdy top face.
        if (floor.m_60783_(level, below, Direction.UP)) {
            for (dx in -1..1) for (dz in -1..1) {
                val pos = target.m_20183_().m_7918_(dx, 0, dz)
                val existing = level.m_8055_(pos)
                // Only air spots are set alight, so existing blocks are never replaced.
                if (!existing.m_60795_()) continue
                val solidBelow = level.m_8055_(pos.m_7495_())
                if (!solidBelow.m_60783_(level, pos.m_7495_(), Direction.UP)) continue
                val fire = BaseFireBlock.m_49245_(level, pos)
                level.m_7731_(pos, fire, 11)
            }
        }

        // Explosion VFX.
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.6, 0.4, 0.6, 0.1)
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.4, 0.3, 0.4, 0.0)
        level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.6, 0.4, 0.6, 0.05)
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 0.7f, 1.2f)
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_, SoundSource.HOSTILE, 0.8f, 0.9f)

        // After the burst, the mob can't be Fevered again for a while.
        immune[target] = level.m_46467_() + IMMUNITY_TICKS
    }

    /**
     * Also clears immunity, so any mob can be Fevered again right away.
     */
    fun clear() {
        marked.clear()
        immune.clear()
    }
}

/*
 * Drives the three phases of a seizure fit for DeliriumTicker, which picks one method per tick
 * from the bout's age. Ages below WINDUP_TICKS go to windUp, the age equal to it goes to burst,
 * and later ages go to afterglow with the age shifted down by WINDUP_TICKS + 1. None of the
 * methods keeps state of its own. Each call works from the elapsed count it is given and from the
 * level's shared random source.
 */
package io.github.zallenex.hexlove.soul

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.nature.ChimeraNature
import io.github.zallenex.hexlove.nature.ChimeraNatures
import io.github.zallenex.hexlove.registry.HexloveSounds

import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

/**
 * The spectacular fit, in three phases: a wind-up in which the mob stops
 * and spins ever faster inside a tightening ring of motes; a burst that
 * hurts the mob (never below one health), paints the radius and afflicts
 * every living thing in it with random effects; and a fading afterglow.
 */
object DeliriumSeizure {
    /**
     * The ticker calls windUp for ages 0 through 39 and burst at exactly age 40.
     */
    const val WINDUP_TICKS = 40

    /**
     * Only afterglow's fade uses this. The burst takes one tick of the 80, so afterglow's elapsed
     * only runs from 0 to 38, where the fade is 0.05 and the mote count has already dropped to
     * zero.
     */
    const val AFTERGLOW_TICKS = 40

    /**
     * The ticker uses this 80 as the duration of a seizure fit, in place of the fit's own
     * durationTicks.
     */
    const val TOTAL_TICKS = WINDUP_TICKS + AFTERGLOW_TICKS

    /**
     * Sets how far the mob's box is grown for the target search. It also sets the spread of the
     * burst scatter (±4 blocks) and the starting width of the afterglow.
     */
    private const val RADIUS = 8.0

    /** Most health the burst takes from the mob itself. */
    private const val SELF_DAMAGE = 4.0f
    /**
     * The number of slots each target gets. For a player, one slot becomes a nature instead of an
     * effect.
     */
    private const val EFFECT_COUNT = 8
    /**
     * Effect and nature durations are drawn from 200 to 600 inclusive, because the random bound is
     * the difference plus one.
     */
    private const val MIN_EFFECT_TICKS = 200
    private const val MAX_EFFECT_TICKS = 600

    /**
     * Also used by DeliriumTicker for its leak and flare motes. Every index into it is reduced
     * modulo its size.
     */
    val PALETTE = intArrayOf(
        0xFF4FA8, 0x9B5CFF, 0x4FD8FF, 0x62FF8A,
        0xFFD24F, 0xFF6A3D, 0xFFFFFF, 0xC04FFF,
    )

    fun windUp(level: ServerLevel, mob: Mob, elapsed: Int) {
        // Stops the mob's movement on every wind-up tick, so the spin happens in place.
        mob.m_21573_().m_26573_()
        // For example, elapsed 20 gives a progress of 0.5.
        val progress = (elapsed.toFloat() / WINDUP_TICKS).coerceIn(0f, 1f)

        // The spin speeds up as the charge builds.
        mob.m_146922_(mob.m_146908_() + (6f + 34f * progress))
        // The added step grows from 6 at the start to nearly 40 near the end of the wind-up.
        mob.f_20883_ = mob.m_146908_()
        mob.f_20885_ = mob.m_146908_()

        // Elapsed 0 happens only once per seizure, so the charge sound plays a single time.
        if (elapsed == 0) {
            level.m_6263_(
                null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                HexloveSounds.SOUL_THREAD_DELIRIUM_CHARGE.value,
                SoundSource.HOSTILE, 1.0f, 1.0f,
            )
        }

        // A ring that shrinks and gains points as the charge builds.
        val ring = (1.5 - 1.2 * progress).coerceAtLeast(0.2)
        // Rises from 2 points to at most 5, since progress peaks at 39/40: 0.975 × 4 truncates to
        // 3.
        val count = 2 + (progress * 4f).toInt()
        for (i in 0 until count) {
            // The ring turns 0.55 radians per tick, and its points are spaced evenly around the
            // circle.
            val angle = elapsed * 0.55 + i * (2 * Math.PI / count)
            // Offsetting the index by both tick and point makes the colors cycle around the ring.
            val color = PALETTE[(elapsed + i) % PALETTE.size]
            // The ring rises from 0.35 to just under 0.85 of the mob's height as the charge
            // builds.
            level.m_8767_(
                ConjureParticleOptions(color),
                mob.m_20185_() + cos(angle) * ring,
                mob.m_20186_() + mob.m_20206_() * (0.35 + 0.5 * progress),
                mob.m_20189_() + sin(angle) * ring,
                1, 0.0, 0.0, 0.0, 0.0,
            )
        }
    }

    fun burst(level: ServerLevel, mob: Mob) {
        level.m_6263_(
            null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
            HexloveSounds.SOUL_THREAD_DELIRIUM_BURST.value,
            SoundSource.HOSTILE, 1.2f, 1.0f,
        )

        // Caps the hit so the mob keeps at least one health. At 10 health it takes 4, at 3 it
        // takes 2, and at 1 nothing is dealt.
        val trim = (mob.m_21223_() - 1f).coerceAtMost(SELF_DAMAGE)
        if (trim > 0f) mob.m_6469_(level.m_269111_().m_269425_(), trim)

        paint(level, mob)

        // Taken once, before the loop, so every tendril starts from the same point.
        val origin = mob.m_20182_()
        val box = mob.m_20191_().m_82400_(RADIUS)
        for (target in level.m_45976_(
            LivingEntity::class.java,
            box,
        )) {
            // Skips the seizing mob itself and any entity that is no longer alive.
            if (target === mob || !target.m_6084_()) continue
            // Spectators and invulnerable players are left out.
            val viewer = target as? Player
            if (viewer != null && (viewer.m_5833_() || viewer.m_150110_().f_35934_)) {
                continue
            }
            // The target is afflicted first, and then the tendril is drawn to it.
            afflict(level, target, viewer)
            drawTendril(level, origin, target)
        }
    }

    fun afterglow(level: ServerLevel, mob: Mob, elapsed: Int) {
        // Fewer and tighter motes as the afterglow fades.
        val fade = 1f - (elapsed.toFloat() / AFTERGLOW_TICKS).coerceIn(0f, 1f)
        // Elapsed 0 gives 6 motes and elapsed 20 gives 3. The scatter narrows by the same fade.
        val count = (6f * fade).toInt()
        val rng = level.f_46441_
        for (i in 0 until count) {
            val color = PALETTE[rng.m_188503_(PALETTE.size)]
            val reach = RADIUS * 0.5 * fade
            level.m_8767_(
                ConjureParticleOptions(color),
                mob.m_20185_() + (rng.m_188500_() - 0.5) * reach * 2,
                mob.m_20186_() + rng.m_188500_() * 2.0,
                mob.m_20189_() + (rng.m_188500_() - 0.5) * reach * 2,
                1, 0.0, 0.02, 0.0, 0.01,
            )
        }
    }

    /** Rings of palette motes around the mob, then a random scatter. */
    private fun paint(level: ServerLevel, mob: Mob) {
        val rng = level.f_46441_
        // Three rings with radii 2, 4.5 and 7 and with 20, 28 and 36 points. Each ring sits a
        // little higher than the last and takes palette colors 0, 3 and 6.
        for (ring in 0 until 3) {
            val r = 2.0 + ring * 2.5
            val points = 20 + ring * 8
            val color = PALETTE[ring * 3 % PALETTE.size]
            for (i in 0 until points) {
                val a = i * (2 * Math.PI / points)
                level.m_8767_(
                    ConjureParticleOptions(color),
                    mob.m_20185_() + cos(a) * r,
                    mob.m_20186_() + 0.4 + ring * 0.35,
                    mob.m_20189_() + sin(a) * r,
                    1, 0.0, 0.0, 0.0, 0.0,
                )
            }
        }
        // Forty motes at random spots within ±4 blocks horizontally and up to 2.4 high.
        for (i in 0 until 40) {
            val color = PALETTE[rng.m_188503_(PALETTE.size)]
            level.m_8767_(
                ConjureParticleOptions(color),
                mob.m_20185_() + (rng.m_188500_() - 0.5) * RADIUS,
                mob.m_20186_() + rng.m_188500_() * 2.4,
                mob.m_20189_() + (rng.m_188500_() - 0.5) * RADIUS,
                1, 0.0, 0.0, 0.0, 0.06,
            )
        }
        // A single vanilla particle at 0.6 of the mob's height.
        level.m_8767_(
            ParticleTypes.f_123747_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
            1, 0.0, 0.0, 0.0, 0.0,
        )
    }

    /** A streak of motes from the mob to one afflicted target, tinted per target. */
    private fun drawTendril(level: ServerLevel, from: Vec3, target: LivingEntity) {
        // Aims at the middle of the target's height rather than its feet.
        val to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
        val steps = 6
        // Masking the sign bit keeps the modulo non-negative for any id, so each target gets a
        // fixed color.
        val color = PALETTE[(target.m_19879_() and 0x7FFFFFFF) % PALETTE.size]
        // Starts from step 1, so no mote sits on the origin, and the last mote lands on the
        // target.
        for (i in 1..steps) {
            val t = i.toDouble() / steps
            // The streak leaves 0.6 above the mob's position and eases down to the target's
            // midpoint.
            level.m_8767_(
                ConjureParticleOptions(color),
                from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                from.f_82480_ + 0.6 + (to.f_82480_ - from.f_82480_ - 0.6) * t,
                from.f_82481_ + (to.f_82481_ - from.f_82481_) * t,
                1, 0.0, 0.0, 0.0, 0.0,
            )
        }
    }

    /**
     * Gives the target eight effects from the roulette, each with a random
     * duration and amplifier. For a player, one of the eight slots instead
     * applies a Serene or Ferocious nature.
     */
    private fun afflict(level: ServerLevel, target: LivingEntity, viewer: Player?) {
        val rng = level.f_46441_
        // Non-players get -1, which no slot matches, so every one of their slots rolls an effect.
        val naturalSlot = if (viewer != null) rng.m_188503_(EFFECT_COUNT) else -1
        for (slot in 0 until EFFECT_COUNT) {
            if (slot == naturalSlot && viewer != null) {
                // A coin flip between the two natures.
                val nature = if (rng.m_188499_()) {
                    ChimeraNature.SERENE
                } else {
                    ChimeraNature.FEROCIOUS
                }
                ChimeraNatures.apply(viewer, nature, naturalRollTicks(level))
            } else {
                // The effect is drawn with repeats allowed, and the amplifier is either 0 or 1.
                target.m_7292_(
                    MobEffectInstance(
                        ROULETTE[rng.m_188503_(ROULETTE.size)],
                        MIN_EFFECT_TICKS + rng.m_188503_(MAX_EFFECT_TICKS - MIN_EFFECT_TICKS + 1),
                        rng.m_188503_(2),
                    ),
                )
            }
        }
    }

    /**
     * Uses the same 200 to 600 tick range as the effect durations.
     */
    private fun naturalRollTicks(level: ServerLevel): Int =
        MIN_EFFECT_TICKS + level.f_46441_.m_188503_(MAX_EFFECT_TICKS - MIN_EFFECT_TICKS + 1)

    // The effects the burst draws from.
    private val ROULETTE = listOf(
        MobEffects.f_19596_,
        MobEffects.f_19597_,
        MobEffects.f_19598_,
        MobEffects.f_19599_,
        MobEffects.f_19600_,
        MobEffects.f_19613_,
        MobEffects.f_19603_,
        MobEffects.f_19591_,
        MobEffects.f_19620_,
        MobEffects.f_19604_,
        MobEffects.f_19610_,
        MobEffects.f_216964_,
        MobEffects.f_19611_,
        MobEffects.f_19619_,
        MobEffects.f_19609_,
        MobEffects.f_19605_,
        MobEffects.f_19614_,
        MobEffects.f_19612_,
        MobEffects.f_19606_,
        MobEffects.f_19607_,
        MobEffects.f_19608_,
        MobEffects.f_19617_,
        MobEffects.f_19616_,
        MobEffects.f_19618_,
        MobEffects.f_19621_,
        MobEffects.f_19590_,
    )
}

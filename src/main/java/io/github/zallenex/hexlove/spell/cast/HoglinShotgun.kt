package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellShape
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.phys.Vec3
import java.util.UUID
import java.util.WeakHashMap
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Shotgun-mode blast. Each cluster (one per `stats.count`, fanned across `stats.spread`) fires
 * [PELLETS_PER_BLAST] sub-bolts jittered around that cluster's centre direction.
 *
 * Tracks per-victim hit state in a WeakHashMap so:
 *   - Pellets from the same caster inside the volley window stack their damage while the
 *     victim is still in the invulnerability frames left by earlier pellets.
 *   - Once [POINT_BLANK_PELLET_COUNT] pellets connect with the same victim inside the volley
 *     window, [SpellStun] fires for [POINT_BLANK_STUN_TICKS] and the victim's current attack is
 *     cancelled.
 *
 * [recoil] shoves the caster backwards with a slight upward kick.
 */
object HoglinShotgun {
    /** Pellet count per cluster. */
    const val PELLETS_PER_BLAST = 6

    /** Maximum pitch and yaw jitter (degrees) either side of a cluster's centre direction. */
    const val CONE_DEGREES = 25.0

    /** Summed bolt scale of all pellets of a solo (single-cluster) blast; each pellet gets
     *  1/[PELLETS_PER_BLAST] of it. Multi-cluster blasts sum to 1.0 per cluster. */
    const val TOTAL_DAMAGE_MULTIPLIER_SOLO = 1.2

    /** Number of pellets that must connect with the same victim inside the volley
     *  window before point-blank stun fires. */
    const val POINT_BLANK_PELLET_COUNT = 5

    /** Stun duration applied to a pointblank-stunned victim. 6 ticks (~300 ms). */
    const val POINT_BLANK_STUN_TICKS = 6

    /** Per-pellet knockback delivered as a small instantaneous velocity push, away from where
     *  the pellet landed. */
    const val PER_PELLET_KNOCKBACK = 0.14

    /** Per-pellet upward kick. */
    const val PER_PELLET_LIFT = 0.045

    /** Horizontal backward shove applied to the caster by [recoil]. */
    const val RECOIL_HORIZONTAL = 0.42

    /** Vertical lift added to the caster's current vertical velocity. */
    const val RECOIL_LIFT = 0.14

    /** Number of flare sparks in the muzzle blast, fired inside a cone around the blast axis. */
    const val MUZZLE_SPARK_COUNT = 26

    /** Number of smoke puffs at the muzzle, drifting forward along the blast axis. */
    const val MUZZLE_SMOKE_COUNT = 10

    /** Forward propulsion speed of muzzle sparks (axis-aligned, multiplied by a [0.6, 1.3) jitter). */
    const val MUZZLE_CONE_SPEED = 0.32

    /** Half-angle of the muzzle-blast cone in radians (~31°). */
    const val MUZZLE_CONE_HALF_ANGLE_RAD = 0.55

    /** Tracer particles spawned along each pellet's direction at fire time. */
    const val PELLET_BIRTH_PUFF = 3

    /** Radius (blocks) of the star ring around the stunned victim's head. */
    const val STUN_RING_RADIUS = 0.55

    /** Number of stars in the stun ring. */
    const val STUN_RING_POINTS = 6

    /** Tangential speed of stun stars. */
    const val STUN_RING_TANGENT_SPEED = 0.05

    /** Upward drift of stun stars. */
    const val STUN_RING_LIFT = 0.015

    /** Per-victim hit state of the current caster's volley. */
    private class HitState(
        val casterId: UUID,
        var count: Int,
        var accumulatedDamage: Float,
        var lastPelletTick: Long,
        var stunned: Boolean,
    )

    /**
     * Entries are held weakly, so a victim that is no longer referenced drops out even without a
     * sweep. There is one entry per victim, so only the most recent caster's volley is tracked on
     * it.
     */
    private val hits = WeakHashMap<LivingEntity, HitState>()

    /** Ticks since the last pellet within which further pellets from the same caster still
     *  count as the same volley. */
    private const val VOLLEY_WINDOW_TICKS = 25L

    /**
     * Fires a shotgun blast at [aim]: `stats.count` clusters (clamped to 1..12) spread across
     * `stats.spread` degrees of yaw, each fanning out into [PELLETS_PER_BLAST] pellets. In the
     * solo (1-cluster) case each pellet's bolt scale is
     * [TOTAL_DAMAGE_MULTIPLIER_SOLO] / [PELLETS_PER_BLAST].
     */
    fun fire(
        ctx: SpellCtx,
        muzzle: Vec3,
        aim: Vec3,
        coreColour: Int,
        shellColour: Int,
        trailMask: Int,
        shape: SpellShape,
    ) {
        val stats = ctx.stats
        // Zero or negative counts still fire one cluster, and anything above 12 fires 12.
        val baseCount = stats.count.coerceIn(1, 12)
        val origin = muzzle
        val baseDir = (aim.m_82546_(origin)).let { if (it.m_82556_() > 1e-6) it.m_82541_() else ctx.caster.m_20154_() }
        // Per-pellet scale is 1.2 / 6 = 0.2 for a solo blast and 1 / 6 ≈ 0.167 per pellet
        // otherwise.
        val isSolo = baseCount == 1
        // Solo: the 6 pellets sum to 1.2× the base scale.
        // Multi (2+ clusters): the 6 pellets of each cluster sum to 1× the base scale.
        val perPelletDamageFactor =
            if (isSolo) TOTAL_DAMAGE_MULTIPLIER_SOLO / PELLETS_PER_BLAST else 1.0 / PELLETS_PER_BLAST

        val clusterCentres =
            if (baseCount == 1) {
                listOf(baseDir)
            } else {
                // This branch only runs for 2+ clusters, so the divisor is at least 1. With count
                // 4 and spread 30, the yaw offsets are -15, -5, 5 and 15.
                val step = stats.spread / (baseCount - 1)
                val startDeg = -stats.spread / 2.0
                (0 until baseCount).map { i -> SpellCast.rotateYaw(baseDir, startDeg + step * i) }
            }

        val level = ctx.level
        // Shared blast effects — one muzzle flash and sound for the WHOLE blast, not per
        // cluster, aimed along the base direction.
        emitMuzzleBlast(level, muzzle, baseDir)
        playShotgunSound(level, muzzle)

        for (centre in clusterCentres) {
            // Fan PELLETS_PER_BLAST sub-bolts around this cluster's centre with independent,
            // uniformly random pitch and yaw jitter inside ±CONE_DEGREES.
            for (i in 0 until PELLETS_PER_BLAST) {
                val yawJitter = (level.f_46441_.m_188500_() - 0.5) * 2.0 * CONE_DEGREES
                val pitchJitter = (level.f_46441_.m_188500_() - 0.5) * 2.0 * CONE_DEGREES
                val pelletDir = rotatePitchYaw(centre, pitchJitter, yawJitter)
                val selfVelocity = pelletDir.m_82490_(stats.speed)
                SpellCast.spawnBolt(
                    ctx, origin, selfVelocity, coreColour, shellColour, trailMask, shape,
                    perPelletDamageFactor,
                )
                // Per-pellet tracer hint so each pellet's line is "lit up" at fire time.
                // Cheap — 3 particles per pellet.
                emitPelletBirth(level, muzzle, pelletDir)
            }
        }
    }

    /**
     * Pushes the caster straight backwards along the inverse of [aim] and adds a tiny upward
     * component, then resets the caster's fall distance. Uses the aim direction (not
     * `lookAngle`, unless the aim is degenerate) so the recoil matches the shot direction.
     */
    fun recoil(ctx: SpellCtx, muzzle: Vec3, aim: Vec3) {
        val caster = ctx.caster
        val shootDir = aim.m_82546_(muzzle)
            .let { if (it.m_82556_() > 1e-6) it.m_82541_() else caster.m_20154_() }
        val backward = Vec3(-shootDir.f_82479_, 0.0, -shootDir.f_82481_).let {
            // Aiming straight up or down leaves no horizontal component, so the recoil falls back
            // to a fixed -z shove.
            if (it.m_82556_() > 1e-6) it.m_82541_() else Vec3(0.0, 0.0, -1.0)
        }
        val current = caster.m_20184_()
        caster.m_20256_(
            Vec3(
                current.f_82479_ + backward.f_82479_ * RECOIL_HORIZONTAL,
                current.f_82480_ + RECOIL_LIFT,
                current.f_82481_ + backward.f_82481_ * RECOIL_HORIZONTAL,
            )
        )
        caster.f_19864_ = true
        caster.m_183634_()
    }

    /**
     * Applies a pellet's damage to [victim], counts the hit, pushes the victim away from
     * [pelletPos], and fires the point-blank stun payload once [POINT_BLANK_PELLET_COUNT]
     * pellets have landed inside the volley window.
     */
    fun pelletHit(ctx: SpellCtx, victim: LivingEntity, pelletDamage: Double, pelletPos: Vec3) {
        val caster = ctx.caster
        val now = victim.m_9236_().m_46467_()
        val prev = hits[victim]
        // The volley continues only for the same caster with a gap of at most 25 ticks since the
        // previous pellet. Since each pellet moves lastPelletTick forward, pellets arriving every
        // 20 ticks keep one volley alive indefinitely.
        val stateFromUs = prev != null && prev.casterId == caster.m_20148_() &&
            now - prev.lastPelletTick <= VOLLEY_WINDOW_TICKS
        val source = caster.m_269291_().m_269104_(caster, caster)
        val invul = victim.f_19802_
        // Invulnerability frames not caused by this caster's current volley are left alone.
        val respectingForeignIframe = invul > 10 && !stateFromUs
        // A pellet from another caster, or one after the window lapsed, replaces the entry with a
        // fresh state. This zeroes the count and the stun flag, so the stun can fire again in a
        // later volley.
        val state = if (stateFromUs) {
            prev!!.also { it.lastPelletTick = now }
        } else {
            // New window — reset the credit.
            HitState(caster.m_20148_(), 0, 0.0f, now, false).also { hits[victim] = it }
        }
        if (!respectingForeignIframe) {
            if (invul > 10) {
                // Still inside this volley's i-frames: pass the running total so this pellet
                // stacks on top of the damage already dealt.
                val amount = state.accumulatedDamage + pelletDamage.toFloat()
                val landed = victim.m_6469_(source, amount)
                if (landed) {
                    state.accumulatedDamage = amount
                }
            } else {
                val landed = victim.m_6469_(source, pelletDamage.toFloat())
                if (landed) {
                    // Outside i-frames the running total restarts from this single pellet.
                    state.accumulatedDamage = pelletDamage.toFloat()
                }
            }
        }
        // The count increases even when the damage was skipped or rejected, so the stun depends on
        // pellets that connected, not on damage dealt.
        state.count++

        // Per-pellet knockback push, applied regardless of whether the damage landed.
        applyPelletKnockback(victim, pelletPos)

        // The stunned flag limits the stun, the attack cancel and the ring to once per volley.
        if (!state.stunned && state.count >= POINT_BLANK_PELLET_COUNT) {
            state.stunned = true
            cancelCurrentAttack(victim)
            SpellStun.apply(victim, POINT_BLANK_STUN_TICKS)
            (victim.m_9236_() as? ServerLevel)?.let { emitStunRing(it, victim) }
        }
    }

    /**
     * Per-tick sweep — drops entries whose victim is dead or whose volley window has expired.
     * Cheap because the map is empty unless the shotgun is actively hitting something.
     */
    fun tick(level: ServerLevel) {
        // Early out keeps the per-tick cost near zero when nothing is being hit.
        if (hits.isEmpty()) return
        val now = level.m_46467_()
        val iter = hits.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val victim = entry.key
            val state = entry.value
            // Every entry is measured against this level's time. An entry is also dropped when its
            // victim fails the m_6084_ check.
            if (!victim.m_6084_() || now - state.lastPelletTick > VOLLEY_WINDOW_TICKS) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the sweep.
                iter.remove()
            }
        }
    }

    /** Forgets all tracked hit state. */
    fun clear() {
        hits.clear()
    }

    // --- VFX ---

    /**
     * Dense muzzle blast: a forward-cone of [MUZZLE_SPARK_COUNT] flare sparks plus
     * [MUZZLE_SMOKE_COUNT] smoke puffs, both scattered around the blast axis.
     */
    private fun emitMuzzleBlast(level: ServerLevel, muzzle: Vec3, axis: Vec3) {
        // Sparks: forward-cone, speed jitter so they don't all travel the same distance.
        val spark = HexloveParticles.HOGLIN_MUZZLE_SPARK.value
        repeat(MUZZLE_SPARK_COUNT) {
            val dir = directionInCone(level, axis)
            // Spark speed ranges from 0.32 × 0.6 = 0.192 up to 0.32 × 1.3 = 0.416.
            val speed = MUZZLE_CONE_SPEED * (0.6 + level.f_46441_.m_188500_() * 0.7)
            val v = dir.m_82490_(speed)
            level.m_8767_(spark, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0)
        }
        // Smoke: drifts forward along the axis with a little random jitter.
        repeat(MUZZLE_SMOKE_COUNT) {
            // Forward drift scales the axis by 0.08 to 0.23, and the lateral jitter below adds up
            // to ±0.04 on each axis.
            val forward = axis.m_82490_(0.08 + level.f_46441_.m_188500_() * 0.15)
            val lat = Vec3(
                (level.f_46441_.m_188500_() - 0.5) * 0.08,
                (level.f_46441_.m_188500_() - 0.5) * 0.08,
                (level.f_46441_.m_188500_() - 0.5) * 0.08,
            )
            val v = forward.m_82549_(lat)
            level.m_8767_(
                ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0,
                v.f_82479_, v.f_82480_, v.f_82481_, 1.0,
            )
        }
    }

    /** Per-pellet birth puff along its travel direction so each pellet's line is "lit". */
    private fun emitPelletBirth(level: ServerLevel, muzzle: Vec3, direction: Vec3) {
        val tracer = HexloveParticles.HOGLIN_PELLET_TRACER.value
        repeat(PELLET_BIRTH_PUFF) {
            // Tracer speed ranges from 0.35 to 0.5 along the pellet direction.
            val speed = 0.35 + level.f_46441_.m_188500_() * 0.15
            val v = direction.m_82490_(speed)
            level.m_8767_(tracer, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0)
        }
    }

    /**
     * Stun ring above the victim's head. [STUN_RING_POINTS] stars placed around a vertical
     * axis at the head, drifting tangentially at [STUN_RING_TANGENT_SPEED] so they read as
     * orbiting.
     */
    private fun emitStunRing(level: ServerLevel, victim: LivingEntity) {
        val star = HexloveParticles.HOGLIN_STUN_STAR.value
        val headOffset = victim.m_20206_() * 0.95
        val cx = victim.m_20185_()
        val cy = victim.m_20186_() + headOffset
        val cz = victim.m_20189_()
        // The random phase rotates the whole ring, so repeated stuns do not place the stars in the
        // same spots. The points are spaced 360 / 6 = 60° apart.
        val phase = level.f_46441_.m_188500_() * Math.PI * 2.0
        repeat(STUN_RING_POINTS) { i ->
            val angle = phase + (i * (Math.PI * 2.0 / STUN_RING_POINTS))
            val dx = cos(angle) * STUN_RING_RADIUS
            val dz = sin(angle) * STUN_RING_RADIUS
            val px = cx + dx
            val py = cy
            val pz = cz + dz
            // Drift tangent to the ring (perpendicular to the radial direction).
            val vx = -sin(angle) * STUN_RING_TANGENT_SPEED
            val vz = cos(angle) * STUN_RING_TANGENT_SPEED
            level.m_8767_(
                star, px, py, pz, 0,
                vx, STUN_RING_LIFT, vz, 1.0,
            )
        }
    }

    /**
     * Uniform-direction sample inside a cone whose axis is [axis] and whose half-angle is
     * [MUZZLE_CONE_HALF_ANGLE_RAD]. Builds an orthonormal basis around `axis`, picks a random
     * polar+azimuth within the cone, and converts back to world coords.
     */
    private fun directionInCone(level: ServerLevel, axis: Vec3): Vec3 {
        val cosMax = cos(MUZZLE_CONE_HALF_ANGLE_RAD)
        // Taking cosθ uniformly in [cos 0.55 ≈ 0.853, 1] spreads directions evenly over the cap's
        // area. Sampling θ itself uniformly would bunch them near the axis.
        val cosTheta = cosMax + (1.0 - cosMax) * level.f_46441_.m_188500_()
        val sinTheta = sqrt(1.0 - cosTheta * cosTheta)
        val phi = level.f_46441_.m_188500_() * Math.PI * 2.0
        val w = axis.m_82541_()
        // The helper axis switches once |w.y| reaches 0.9, so it never lies nearly along w and the
        // basis below does not collapse.
        val helper = if (kotlin.math.abs(w.f_82480_) < 0.9) Vec3(0.0, 1.0, 0.0) else Vec3(1.0, 0.0, 0.0)
        val u = w.m_82537_(helper).m_82541_()
        val v = w.m_82537_(u).m_82541_()
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)
        return w.m_82490_(cosTheta)
            .m_82549_(u.m_82490_(sinTheta * cosPhi))
            .m_82549_(v.m_82490_(sinTheta * sinPhi))
            .m_82541_()
    }

    // --- internal ---

    /** One-shot blast sound played when the shotgun fires, with a slight random pitch. */
    private fun playShotgunSound(level: ServerLevel, at: Vec3) {
        // Pitch ranges from 0.95 to 1.05.
        val pitch = 0.95f + level.f_46441_.m_188501_() * 0.10f
        level.m_6263_(
            null,
            at.f_82479_, at.f_82480_, at.f_82481_,
            HexloveSounds.HOGLIN_SHOTGUN_BLAST.value,
            SoundSource.PLAYERS,
            1.4f,
            pitch,
        )
    }

    /** Push the victim horizontally away from where the pellet was when it landed. */
    private fun applyPelletKnockback(victim: LivingEntity, pelletPos: Vec3) {
        val from = victim.m_20182_().m_82546_(pelletPos)
        val horizontal = Vec3(from.f_82479_, 0.0, from.f_82481_)
        // A pellet landing straight above or below the victim leaves no horizontal offset, so a
        // fixed +z push is used instead.
        val dir = if (horizontal.m_82556_() > 1e-6) horizontal.m_82541_() else Vec3(0.0, 0.0, 1.0)
        val current = victim.m_20184_()
        victim.m_20256_(
            Vec3(
                current.f_82479_ + dir.f_82479_ * PER_PELLET_KNOCKBACK,
                current.f_82480_ + PER_PELLET_LIFT,
                current.f_82481_ + dir.f_82481_ * PER_PELLET_KNOCKBACK,
            )
        )
        victim.f_19864_ = true
    }

    /**
     * Interrupts a victim's current attack the moment point-blank stun fires: stops the swing
     * and, for mobs, clears their target, last attacker and navigation.
     */
    private fun cancelCurrentAttack(victim: LivingEntity) {
        victim.f_20911_ = false
        (victim as? Mob)?.let {
            it.m_6710_(null)
            it.m_6703_(null)
            it.m_21573_().m_26573_()
        }
    }

    /**
     * Rotates [v] by pitch (around the local right axis) and then yaw (around world up).
     * Order is pitch → yaw.
     */
    private fun rotatePitchYaw(v: Vec3, pitchDeg: Double, yawDeg: Double): Vec3 {
        // Pitch: rotate (horizontal magnitude, vertical) around X. Write back as (x, h*k, z).
        val h = sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_)
        val pRad = Math.toRadians(pitchDeg)
        val cosP = cos(pRad)
        val sinP = sin(pRad)
        // Pitch rotates within the (horizontal length, y) plane. For v = (1, 0, 0) and pitch 25°,
        // newH ≈ 0.906 and newY ≈ 0.423.
        val newH = h * cosP - v.f_82480_ * sinP
        val newY = h * sinP + v.f_82480_ * cosP
        // Scaling x and z by newH / h keeps the heading unchanged. A vertical v has h ≈ 0, so its
        // x and z stay zero and only y changes.
        val scale = if (h > 1e-9) newH / h else 0.0
        val yawed = Vec3(v.f_82479_ * scale, newY, v.f_82481_ * scale)
        return SpellCast.rotateYaw(yawed, yawDeg)
    }
}

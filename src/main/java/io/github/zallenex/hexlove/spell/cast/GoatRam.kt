package io.github.zallenex.hexlove.spell.cast

import at.petrak.hexcasting.common.particles.ConjureParticleOptions

import io.github.zallenex.hexlove.entity.spell.AbstractSpellEntity
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.Motile
import io.github.zallenex.hexlove.spell.SpellCtx

import java.util.UUID
import java.util.WeakHashMap

import kotlin.math.hypot

import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * The Goat behaviour: the spell accelerates with the distance it travels and then crushes whatever it
 * reaches. A warm-up, then a ramp to [MAX_SPEED_MUL]× the authored cruise over [FULL_BLOCKS] of travel,
 * and a final collision that hurls the target.
 *
 * A crushed target is handed a [Flight] with the caster's UUID on it (so the shockwave can skip the
 * caster). [tick] watches each Flight for a wall-hit — a sharp drop in horizontal progress, or a
 * smaller drop while horizontally blocked — and that moment stuns (or damages) the struck body and
 * fires a shockwave that bats nearby bystanders apart.
 */
object GoatRam {

    /** Warm-up before the ram gets going at all — the dodge room. */
    const val WARMUP_BLOCKS = 1.5
    /** Distance of travel over which the ram climbs from wobble to full gallop. */
    const val FULL_BLOCKS = 9.0
    /** Cruise multiplier the ram climbs to. */
    const val MAX_SPEED_MUL = 2.5

    /** Knockback impulse floor (a light poke) and ceiling (a full goat-horn launch). */
    private const val MIN_KNOCKBACK = 0.9
    private const val MAX_KNOCKBACK_RAW = 4.0
    /** Upward pop floor and ceiling. */
    private const val MIN_LIFT = 0.22
    private const val MAX_LIFT = 0.58

    /** Motile flag exposing the current ram factor in 0..1 (reads 0 before warm-up). */
    const val RAM_FLAG = "goat.ram"
    /** Original cruise speed of the current projectile, so ramming rebuilds rather than compounds. */
    private const val BASE_SPEED_FLAG = "goat.base_speed"
    private const val BASE_CORE_FLAG = "goat.base_core"
    private const val BASE_SHELL_FLAG = "goat.base_shell"

    // Ram tint ramp: the authored colour blends into [TINT_LOW] over the first quarter of the ram, then
    // on through [TINT_MID] to [TINT_HIGH].
    private const val TINT_LOW = 0xC8B48A
    private const val TINT_MID = 0xFF8A3C
    private const val TINT_HIGH = 0xFFF6E0

    /** Ticks a crushed target is stunned after slamming a wall/block. */
    const val WALL_STUN_TICKS = 30

    // Impact detection: a Flight is judged from the target's horizontal travel between ticks.
    /** Ticks a Flight is watched for a wall-hit before it expires. */
    private const val WATCH_TICKS = 30
    /** Speed (blocks/tick) the previous tick must have reached before "slower = hit" counts. */
    private const val STALL_MIN_SPEED = 0.30
    /** It hit a wall if horizontal progress falls under this fraction of the previous tick's. */
    private const val STALL_RATIO = 0.35
    /** While horizontally blocked, falling under this fraction of the previous tick's progress also counts. */
    private const val WALL_RATIO = 0.70
    /** Skip this many ticks after launch before trusting the progress signal. */
    private const val STALL_GRACE = 2

    /** The shockwave that detonates on a wall-hit: radius and push. */
    private const val SHOCKWAVE_RADIUS = 3.5
    private const val SHOCKWAVE_PUSH = 0.55

    /** Push strength of [beamShove]. */
    const val BEAM_PUSH = 1.2
    /** Horizontal push of [auraShove] at its centre. */
    private const val AURA_SHOVE = 0.62
    /** Headbutt-dash: forward speed, lift, and the damage taken if the dasher slams a wall. */
    private const val DASH_SPEED = 1.3
    private const val DASH_LIFT = 0.28
    const val DASH_WALL_DAMAGE = 4.0F
    /** Aerial-slam: ticks a slammed foe is held down. */
    const val RAIN_PIN_TICKS = 20

    /** Launched bodies being watched for a wall-hit, one Flight each. */
    private val flying = WeakHashMap<LivingEntity, Flight>()
    /** Pinned foes and the game time their pin ends. */
    private val pinned = WeakHashMap<LivingEntity, Long>()

    /** A mutable record (not a data class): [tick] steps its counters/progress in place. */
    private class Flight(
        var ticksLeft: Int,
        var age: Int,
        var lastX: Double,
        var lastZ: Double,
        /** Horizontal distance travelled last tick — the stall signal. */
        var prevMoved: Double,
        /** The caster, spared by the shockwave; null if there is none. */
        val casterId: UUID?,
        /** Damage the flier takes on a wall-hit (0 ⇒ a normal wall-stun instead). */
        val selfDamage: Float
    )

    /**
     * Re-grade the crushing ram from how far this cast's [Motile] has flown.
     */
    fun accelerate(ctx: SpellCtx) {
        val motile = ctx.motile ?: return
        val vel = motile.currentVelocity()
        val speed = vel.length()
        // A stopped or near-stopped projectile is left alone; this also keeps target / speed below
        // from dividing by almost zero and stops a near-zero speed being captured as the base.
        if (speed < 1e-4) return
        // Capture the authored cruise once; later the ram only *scales* it by a climbing factor, so the
        // boost can't compound.
        val base = motile.flags.getOrPut(BASE_SPEED_FLAG) { speed }
        // Past warm-up, climb 0→MAX_SPEED_MUL as it flies. Always reflect 0..1 on the flag (it doubles as
        // the knockback readback for a later impact), including before the climb begins.
        val ram = ((motile.travelled - WARMUP_BLOCKS) / FULL_BLOCKS).coerceIn(0.0, 1.0)
        motile.flags[RAM_FLAG] = ram
        // At ram 0 ramTint returns the captured colours unchanged, so tinting during warm-up keeps
        // the authored look.
        tint(ctx, ram)
        if (ram <= 0.0) return // inside warm-up
        // With base 0.8: ram 0.5 gives 0.8 × 1.75 = 1.4, and full ram gives 0.8 × 2.5 = 2.0. The
        // current direction is kept; only the length changes.
        val target = base * (1.0 + (MAX_SPEED_MUL - 1.0) * ram)
        motile.setVelocity(vel.scale(target / speed))
    }

    /**
     * Shift the projectile's colours as the ram builds, starting from the colours it had when the
     * ramp first ran.
     */
    private fun tint(ctx: SpellCtx, ram: Double) {
        val entity = ctx.motile as? AbstractSpellEntity ?: return
        val baseCore = ctx.flags.getOrPut(BASE_CORE_FLAG) { entity.coreColour.toDouble() }.toInt()
        val baseShell = ctx.flags.getOrPut(BASE_SHELL_FLAG) { entity.shellColour.toDouble() }.toInt()
        val core = ramTint(baseCore, ram)
        val shell = ramTint(baseShell, ram)
        ctx.flags["colour.core"] = core.toDouble()
        ctx.flags["colour.shell"] = shell.toDouble()
        entity.recolour(core, shell)
    }

    private fun ramTint(base: Int, ram: Double): Int {
        val t = ram.coerceIn(0.0, 1.0)
        // warmup reaches 1 at t = 0.25, so from there on the authored colour no longer shows.
        // Above 0.55 the result ignores base entirely.
        val warmup = (t / 0.25).coerceAtMost(1.0)
        val low = blend(base, TINT_LOW, warmup)
        return if (t <= 0.55) {
            // The factor is 0 up to t = 0.25, then climbs to 1 at t = 0.55; at t = 0.4 the colour
            // sits halfway between TINT_LOW and TINT_MID.
            blend(low, TINT_MID, ((t - 0.25) / 0.30).coerceIn(0.0, 1.0))
        } else {
            blend(TINT_MID, TINT_HIGH, ((t - 0.55) / 0.45).coerceIn(0.0, 1.0))
        }
    }

    private fun blend(from: Int, to: Int, t: Double): Int {
        fun ch(shift: Int): Int {
            val a = (from shr shift) and 0xFF
            val b = (to shr shift) and 0xFF
            // Truncates toward zero; for example, a = 200, b = 255, t = 0.5 gives 227.
            return (a + (b - a) * t).toInt().coerceIn(0, 255)
        }
        // Only the three RGB bytes are packed; any bits above 0xFFFFFF in the inputs are dropped.
        return (ch(16) shl 16) or (ch(8) shl 8) or ch(0)
    }

    /**
     * The projectile just struck [target]: hurl it away from the projectile by an amount that scales
     * with the ram factor, hoist it off the ground, register a [Flight] so a wall-hit stuns it and fires
     * the shockwave from that point, and burst dust at the hit.
     */
    fun crush(ctx: SpellCtx, target: LivingEntity) {
        // Without a motile or a ram flag this counts as a fresh hit: minimum knockback and lift.
        val ram = (ctx.motile?.flags?.get(RAM_FLAG) ?: 0.0).coerceIn(0.0, 1.0)
        // The line of travel: from where the projectile was this tick out to the foe.
        val from = ctx.motile?.currentPos() ?: ctx.caster.position()
        val away = target.position().subtract(from)
        // Ranges from 0.9 at ram 0 to 4.0 at ram 1; ram 0.5 gives 0.9 + 3.1 × 0.5 = 2.45.
        val knockback = MIN_KNOCKBACK + (MAX_KNOCKBACK_RAW - MIN_KNOCKBACK) * ram
        // LivingEntity.knockback pushes opposite to (x, z) — pass the negation so it drives the foe away.
        target.knockback(knockback, -away.x, -away.z)
        // Apex ∝ ram: a baseline lift even on a fresh hit, peaking at full ram.
        val lift = MIN_LIFT + (MAX_LIFT - MIN_LIFT) * ram
        // The ram has applied its own knockback, so the stat's is zeroed.
        ctx.stats.knockback = 0.0
        // The lift is added to the vertical velocity that knockback just produced, not set in its
        // place.
        target.deltaMovement = target.deltaMovement.add(0.0, lift, 0.0)
        // Marks the velocity change so the server sends it to the client.
        target.hurtMarked = true
        // Register the flight carrying the caster, so a wall-hit knows who to spare from the shockwave.
        launch(target, ctx.caster.uuid, 0f)
        hoofBurst(ctx.level, ctx.point, ram)
    }

    /**
     * A rammed beam hits [target]: knock it away from the beam's origin — the overridden muzzle if set,
     * else the caster's eyes — with [BEAM_PUSH].
     */
    fun beamShove(ctx: SpellCtx, target: LivingEntity) {
        val from = ctx.overrideMuzzle ?: ctx.caster.eyePosition
        SpellImpact.knock(ctx, target, from, BEAM_PUSH)
        target.hurtMarked = true
    }

    /**
     * Aerial-slam landing on [target]: drive it downward, pin it for [RAIN_PIN_TICKS] so it can't rise,
     * and kick up dust at its feet.
     */
    fun slam(ctx: SpellCtx, target: LivingEntity) {
        target.deltaMovement = target.deltaMovement.add(0.0, -0.55, 0.0)
        target.hurtMarked = true
        pin(target, RAIN_PIN_TICKS)
        ctx.level.sendParticles(
            HexloveParticles.RAM_DUST.value, target.x, target.y + 0.1, target.z,
            3,
            0.25, 0.02, 0.25, 0.01
        )
    }

    /** Shove every nearby living non-caster outward from the aim point and into the air. */
    fun auraShove(ctx: SpellCtx) {
        val centre = ctx.overrideAim ?: ctx.caster.position()
        val radius = ctx.stats.range
        // The box is a cube; the distance check in the filter trims it to a sphere of this radius.
        val box = AABB.ofSize(centre, radius * 2, radius * 2, radius * 2)
        val level = ctx.level
        for (target in level.getEntitiesOfClass(
            LivingEntity::class.java,
            box
        ) { it !== ctx.caster && it.isAlive && !(it is Player && (it.isSpectator || it.abilities.invulnerable)) &&
            it.position().distanceTo(centre) <= radius
        }) {
            val away = target.position().subtract(centre)
            val flat = Vec3(away.x, 0.0, away.z)
            // A body directly above or below the centre has no horizontal offset, so it gets a
            // fixed +Z push instead of normalizing a zero vector.
            val dir = if (flat.lengthSqr() > 1e-6) flat.normalize() else Vec3(0.0, 0.0, 1.0)
            // Push is full at the centre and falls to 40% at the edge; halfway out gives 0.7 ×
            // 0.62 ≈ 0.43.
            val falloff = 1.0 - (away.length() / radius).coerceIn(0.0, 1.0) * 0.6
            val push = AURA_SHOVE * falloff
            target.deltaMovement = target.deltaMovement.add(dir.x * push, MIN_LIFT, dir.z * push)
            target.hurtMarked = true
        }
        SpellFx.ring(ctx.level, centre.add(0.0, 0.2, 0.0), Vec3(0.0, 1.0, 0.0), radius, 0xE8DCB4, 20)
        ctx.level.playSound(
            null, centre.x, centre.y, centre.z, HexloveSounds.GOAT_RAM_DASH.value,
            SoundSource.PLAYERS, 0.6f, 0.85f
        )
    }

    /**
     * Headbutt-dash: launch the caster forward-and-up along its horizontal look, then register it as a
     * [Flight] of its own with [DASH_WALL_DAMAGE] to take if it slams a wall.
     */
    fun headbuttDash(ctx: SpellCtx) {
        val caster = ctx.caster
        val look = caster.lookAngle
        val flat = Vec3(look.x, 0.0, look.z)
        val dir = if (flat.lengthSqr() > 1e-6) flat.normalize() else Vec3(0.0, 0.0, 1.0)
        // Overwrites the caster's velocity, so momentum from before the dash is discarded.
        caster.deltaMovement = Vec3(dir.x * DASH_SPEED, DASH_LIFT, dir.z * DASH_SPEED)
        caster.hurtMarked = true
        caster.resetFallDistance() // the dash starts with no fall distance
        // The dasher is both victim and caster; the shockwave filter already excludes the victim.
        launch(caster, caster.uuid, DASH_WALL_DAMAGE)
        ctx.level.playSound(
            null, caster.x, caster.y, caster.z, HexloveSounds.GOAT_RAM_DASH.value,
            SoundSource.PLAYERS, 0.8f, 1.0f
        )
        hoofBurst(ctx.level, caster.position().add(0.0, 0.15, 0.0), 1.0)
    }

    /**
     * Register [victim] as a fresh ram launch: it's in flight from now, keyed to the [casterId] that cast
     * it (so the shockwave spares the caster) and carrying any [selfDamage] to take on a wall-hit.
     */
    fun launch(victim: LivingEntity, casterId: UUID?, selfDamage: Float) {
        // prevMoved starts at 0, which is below STALL_MIN_SPEED, so the first watched tick can
        // never count as a hit.
        flying[victim] = Flight(WATCH_TICKS, 0, victim.x, victim.z, 0.0, casterId, selfDamage)
    }

    /** Pin [victim] to the ground for [ticks] (extending any running pin). */
    fun pin(victim: LivingEntity, ticks: Int) {
        // Uses the victim's own level clock, which is the same one tickPinned compares against.
        val until = victim.level().gameTime + ticks
        val cur = pinned[victim] ?: 0L
        // A shorter new pin never cuts an existing longer one short.
        pinned[victim] = maxOf(cur, until)
    }

    /** Age active flights for wall-hits, then keep pinned foes down. */
    fun tick(level: ServerLevel) {
        tickFlights(level)
        tickPinned(level)
    }

    /** Drop all in-flight and pinned entries. */
    fun clear() {
        // Both maps are weak-keyed; this drops live entries too.
        flying.clear()
        pinned.clear()
    }

    /** Hold each pinned foe down by zeroing any upward drift its physics has gained. */
    private fun tickPinned(level: ServerLevel) {
        if (pinned.isEmpty()) return
        val now = level.gameTime
        val it = pinned.entries.iterator()
        while (it.hasNext()) {
            val (victim, until) = it.next()
            // Removal goes through the iterator so the map isn't modified mid-iteration.
            if (until <= now || !victim.isAlive) {
                it.remove()
                continue
            }
            // Entries for other levels are kept and handled when that level ticks.
            if (victim.level() === level) {
                val v = victim.deltaMovement
                // Only upward motion is cancelled; falling and horizontal motion are left as they
                // are.
                if (v.y > 0.0) {
                    victim.deltaMovement = Vec3(v.x, 0.0, v.z)
                    victim.hurtMarked = true
                }
            }
        }
    }

    /**
     * Called once per level tick; each Flight ages only while its body is in the level being
     * ticked.
     */
    private fun tickFlights(level: ServerLevel) {
        if (flying.isEmpty()) return
        val it = flying.entries.iterator()
        while (it.hasNext()) {
            val (victim, flight) = it.next()
            if (!victim.isAlive) {
                it.remove()
                continue
            }
            // Skipped without ageing, so the watch window counts only ticks spent in this level.
            if (victim.level() !== level) continue
            flight.age++
            flight.ticksLeft--

            val moved = hypot(victim.x - flight.lastX, victim.z - flight.lastZ)
            // Read before the overwrite below, so prev is last tick's progress and moved is this
            // tick's.
            val prev = flight.prevMoved
            flight.lastX = victim.x
            flight.lastZ = victim.z
            flight.prevMoved = moved

            // Wall-hit: had real momentum, then lost most of it — or a fair share of it while
            // horizontally blocked.
            val stalled = flight.age >= STALL_GRACE && prev >= STALL_MIN_SPEED &&
                (moved < prev * STALL_RATIO || (victim.horizontalCollision && moved < prev * WALL_RATIO))
            // With prev 0.5, this is a hit if moved is under 0.175, or under 0.35 while
            // horizontally blocked. STALL_GRACE skips age-1 ticks, whose prev is only the seeded
            // 0.
            if (stalled) {
                // Removed before impact so one wall-hit fires only once.
                it.remove()
                impact(level, victim, flight)
                continue
            }
            // Watch window expired without a wall-hit.
            if (flight.ticksLeft <= 0) it.remove()
        }
    }

    /**
     * The wall-hit payoff, on [victim]: the [Flight.selfDamage] if it carries any (a headbutt-dash),
     * otherwise a [SpellStun]; then a loud crack and a shockwave that bats nearby bystanders away
     * (the caster spared).
     */
    private fun impact(level: ServerLevel, victim: LivingEntity, flight: Flight) {
        // The crack and shockwave are centred at mid-body height, not at the feet.
        val point = victim.position().add(0.0, victim.bbHeight * 0.5, 0.0)
        level.playSound(
            null, point.x, point.y, point.z, HexloveSounds.GOAT_HORN_CRACK.value,
            SoundSource.PLAYERS, 1.0f, 1.0f
        )
        // A dashing body takes its wall damage instead of a stun; anything else is stunned.
        if (flight.selfDamage > 0f) {
            victim.hurt(level.damageSources().magic(), flight.selfDamage)
        } else {
            SpellStun.apply(victim, WALL_STUN_TICKS)
        }

        // Shockwave: bats every other living, targetable body in range outward; the caster is skipped.
        val caster = flight.casterId?.let { level.getPlayerByUUID(it) }
        val box = AABB.ofSize(point, SHOCKWAVE_RADIUS * 2, SHOCKWAVE_RADIUS * 2, SHOCKWAVE_RADIUS * 2)
        // getPlayerByUUID only finds players in this level; otherwise caster is null and no one is
        // spared on that account.
        for (other in level.getEntitiesOfClass(LivingEntity::class.java, box) {
            it !== victim && it !== caster && it.isAlive &&
                !(it is Player && (it.isSpectator || it.abilities.invulnerable)) &&
                it.position().distanceTo(point) <= SHOCKWAVE_RADIUS
        }) {
            val away = other.position().subtract(point)
            val flat = Vec3(away.x, 0.0, away.z)
            val dir = if (flat.lengthSqr() > 1e-6) flat.normalize() else Vec3(0.0, 0.0, 1.0)
            // Push outward with a small hop.
            other.deltaMovement = other.deltaMovement.add(dir.x * SHOCKWAVE_PUSH, 0.24, dir.z * SHOCKWAVE_PUSH)
            other.hurtMarked = true
        }

        // Burst at the strike: a bright ring at the crack plus swirl and dust.
        SpellFx.ring(level, point, Vec3(0.0, 1.0, 0.0), SHOCKWAVE_RADIUS * 0.8, 0xFFF3C4, 22)
        level.sendParticles(
            HexloveParticles.RAM_DUST.value, point.x, point.y, point.z, 14,
            0.55, 0.35, 0.55, 0.06
        )
        level.sendParticles(
            HexloveParticles.RAM_SWIRL.value, point.x, point.y, point.z, 6,
            0.4, 0.3, 0.4, 0.12
        )
    }

    /** A hoof burst at [at]: dust that scales with the ram factor, plus a little swirl and sparkle. */
    private fun hoofBurst(level: ServerLevel, at: Vec3, ram: Double) {
        // 3 particles at ram 0, up to 9 at full ram; ram 0.5 gives 6.
        val dust = 3 + (ram * 6).toInt()
        level.sendParticles(
            HexloveParticles.RAM_DUST.value, at.x, at.y, at.z, dust,
            0.30, 0.20, 0.30, 0.05
        )
        // A sparse swirl alongside the dust.
        level.sendParticles(
            HexloveParticles.RAM_SWIRL.value, at.x, at.y, at.z,
            2, 0.25, 0.20, 0.25, 0.10
        )
        level.sendParticles(
            ConjureParticleOptions(0xE8DCB4), at.x, at.y, at.z,
            4, 0.25, 0.20, 0.25, 0.03
        )
    }
}

/*
 * Runs a persistent spell area on the server and mirrors its kind, radius, lifetime and burn start
 * to synced data for the client. initArea sets the kind, centre, radius, lifetime and strike
 * period and plays a per-kind cue; rememberCast and markRainSource add the caster, base potency
 * and rain mode. Each server tick ages the area and retires it once its lifetime is exceeded. The
 * tick also runs per-kind visuals, plus the wool ignition and cushion or the quicksand hold.
 * Otherwise it fires a periodic pulse, either striking victims through AreaKind.apply or dropping
 * rain bolts. The top-level apply functions here are the contact effects that AreaKind refers to,
 * and the state round-trips through NBT.
 */
package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm
import io.github.zallenex.hexlove.spell.cast.SpellFx
import io.github.zallenex.hexlove.spell.cast.SpellImpact
import io.github.zallenex.hexlove.spell.cast.SpellPacify
import io.github.zallenex.hexlove.spell.cast.SpellSounds

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.BlockTags
import net.minecraft.tags.FluidTags
import net.minecraft.util.RandomSource
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Fireball
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

import java.util.UUID

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cbrt
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Used both for pacify and for the blindness below, so the two wear off on the same tick.
 */
private const val SHEEP_WOOL_PACIFY_TICKS = 60

/**
 * Pacify and blindness are applied on either side; only the particle burst needs a ServerLevel and
 * is skipped otherwise.
 */
internal fun applySheepWool(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    SpellPacify.apply(v, SHEEP_WOOL_PACIFY_TICKS)
    v.m_7292_(MobEffectInstance(MobEffects.f_19610_, SHEEP_WOOL_PACIFY_TICKS, 0, false, false, true))
    val server = area.m_9236_() as? ServerLevel ?: return
    // Two particles 0.3 above the victim, spread sideways by 0.35 of its width.
    server.m_8767_(ParticleTypes.f_123796_, v.m_20185_(), v.m_20188_() + 0.3,
        v.m_20189_(), 2, v.m_20205_() * 0.35, 0.1, v.m_20205_() * 0.35, 0.0)
}

/** Magic damage credited to the caster when one is known, plain magic otherwise. */
private fun areaMagicSource(area: SpellAreaEntity, level: ServerLevel): DamageSource =
    area.casterPlayer()?.let { level.m_269111_().m_269104_(area, it) }
        ?: level.m_269111_().m_269425_()

/**
 * Damage is ctx.damage when a context exists, else the basePotency stored by rememberCast.
 * Knockback strength is half of (stats.knockback + 1): knockback 1.0 gives 1.0, and no context
 * gives 0.5.
 */
internal fun applyCreeperBlast(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    val level = area.m_9236_() as? ServerLevel ?: return
    val damage = if (c != null) c.damage else area.basePotency
    val kb = (c?.stats?.knockback ?: 0.0) + 1.0
    v.m_6469_(areaMagicSource(area, level), damage.toFloat())
    // Push the victim away from the zone's centre.
    val dir = v.m_20182_().m_82546_(area.m_20182_()).m_82541_()
    // The normalised centre-to-victim vector is negated in x and z before the knockback call so
    // the victim is pushed outward, not toward the centre.
    v.m_147240_(kb * 0.5, -dir.f_82479_, -dir.f_82481_)
}

/**
 * Damage is half the potency, taken from the context stats or else from basePotency: potency 8
 * gives 4 damage. Then a 20-tick level-2 effect follows, the same effect WITCH_LINGER applies.
 */
internal fun applyElderBeam(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    val level = area.m_9236_() as? ServerLevel ?: return
    val potency = c?.stats?.potency ?: area.basePotency
    v.m_6469_(areaMagicSource(area, level), (potency * 0.5).toFloat())
    SpellImpact.effect(v, MobEffects.f_19599_, 20, 2)
}

/**
 * fangStruck is only set by areaTick after a whole pulse, so every victim of the first striking
 * pulse takes damage and all later pulses do nothing.
 */
internal fun applyEvokerFang(v: LivingEntity, area: SpellAreaEntity, c: SpellCtx?) {
    if (area.fangStruck) return
    val level = area.m_9236_() as? ServerLevel ?: return
    // Floored at 1, so an area without context and with zero basePotency still deals 1 damage.
    val damage = (if (c != null) c.damage else area.basePotency).coerceAtLeast(1.0)
    v.m_6469_(areaMagicSource(area, level), damage.toFloat())
}



/**
 * Server-authoritative persistent spell area. Kind, radius and lifetime are mirrored to synced
 * data so the client can render by `kind`; victims inside the ball are struck every `period` ticks.
 */
class SpellAreaEntity(type: EntityType<out SpellAreaEntity>, level: Level) : AbstractSpellEntity(type, level) {

    /** Age in ticks, counted server-side. */
    private var localAge = 0

    /** [localAge] of the last strike; a negative seed makes the first strike land at once. */
    private var lastHitTick = 0

    /** Strike radius in blocks. */
    @JvmField
    var radius = 3.0

    /** Ticks until the area fades. */
    private var lifetime = 100

    /** Ticks between strikes. */
    private var period = 10

    /**
     * Server-side copy of the kind that drives all logic; the synced KIND value is what the client
     * reads.
     */
    private var kind = AreaKind.PIG_MUD

    /** > 0 turns the area into a rain cloud source: this many drops are spawned each period. */
    private var dropsPerTick = 0

    /** Caster, by UUID; null when unknown. */
    private var casterUuid: UUID? = null

    /** Caster's base potency at cast time; scales the quicksand bite. */
    var basePotency = 0.0
        /**
         * Fallback strength for the creeper, elder and fang effects and the base of the quicksand
         * bite; only rememberCast or loading sets it.
         */
        private set

    /** Whether any victim was struck while this was an Evoker Fang area. */
    var fangStruck = false
        /**
         * Set by areaTick once an EVOKER_FANG pulse hits at least one target, and persisted so a
         * reloaded fang stays spent.
         */
        private set

    /**
     * Needed for caster exclusion in areaTick and quicksandTick, and for crediting damage through
     * casterPlayer.
     */
    fun rememberCast(ctx: SpellCtx) {
        casterUuid = ctx.caster.m_20148_(); basePotency = ctx.stats.potency
    }

    /**
     * Any positive count switches the periodic pulse from areaTick to rainTick and makes endArea
     * fire the spell's end hooks.
     */
    fun markRainSource(drops: Int) {
        dropsPerTick = drops
    }

    /**
     * These getters read synced data, so they are meaningful on the client; on the server they
     * echo what initArea wrote.
     */
    val kindOrdinal: Int get() = f_19804_.m_135370_(KIND)
    val syncedRadius: Float get() = f_19804_.m_135370_(RADIUS)
    val syncedLifetime: Int get() = f_19804_.m_135370_(LIFETIME)

    /** tickCount at wool ignition, or −1. Synced for the client. */
    val syncedBurnStart: Int get() = f_19804_.m_135370_(BURN_START)

    fun initArea(kindOrdinal: Int, centre: Vec3, radius: Double, lifetimeTicks: Int, periodTicks: Int) {
        // An out-of-range ordinal falls back to PIG_MUD for the server's kind.
        this.kind = AreaKind.entries.getOrElse(kindOrdinal) { AreaKind.PIG_MUD }
        this.radius = radius
        lifetime = lifetimeTicks
        period = periodTicks
        // With period 10, the first server tick has localAge 1, and 1 − (−10) = 11 ≥ 10, so the
        // pulse fires at once.
        lastHitTick = -periodTicks          // first strike lands immediately
        m_146884_(centre)
        f_19804_.m_135381_(KIND, kindOrdinal)
        f_19804_.m_135381_(RADIUS, radius.toFloat())
        f_19804_.m_135381_(LIFETIME, lifetimeTicks)
        // Spawn cue per kind; rain clouds and ink stay silent.
        val cue: SoundEvent? = when (this.kind) {
            AreaKind.CREEPER_BLAST -> HexloveSounds.SPELL_HOOK_CREEPER_BLAST.value
            AreaKind.RAIN_CLOUD -> null
            AreaKind.PIG_MUD -> HexloveSounds.SPELL_HOOK_PIG_MUD.value
            AreaKind.SHEEP_WOOL -> HexloveSounds.SPELL_HOOK_SHEEP_WOOL.value
            AreaKind.GHAST_CRATER -> HexloveSounds.SPELL_HOOK_GHAST_CRATER.value
            AreaKind.SQUID_INK -> null
            AreaKind.WITCH_LINGER -> HexloveSounds.SPELL_HOOK_WITCH_LINGERING.value
            AreaKind.MOOSHROOM_ZONE -> HexloveSounds.SPELL_HOOK_MOOSHROOM_ZONE.value
            AreaKind.EVOKER_FANG -> HexloveSounds.SPELL_HOOK_EVOKER_FANGS.value
            AreaKind.ELDER_BEAM -> HexloveSounds.SPELL_HOOK_ELDER_BEAM_PERSIST.value
            AreaKind.QUICKSAND -> HexloveSounds.CAMEL_QUICKSAND_FORM.value
        }
        // Played once at the centre at volume 0.55 and pitch 1.0.
        cue?.let { m_9236_().m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, it, SoundSource.PLAYERS, 0.55f, 1.0f) }
    }

    override fun m_8097_() {
        super.m_8097_()
        // Defaults match the field defaults (radius 3, lifetime 100); BURN_START −1 means unburnt,
        // which the tick tests with ≥ 0.
        f_19804_.m_135372_(KIND, 0)
        f_19804_.m_135372_(RADIUS, 3f)
        f_19804_.m_135372_(LIFETIME, 100)
        f_19804_.m_135372_(BURN_START, -1)
    }

    override fun m_8119_() {
        super.m_8119_()
        // The client only starts the rain sound loop, once per entity, keyed on the synced kind
        // since it lacks the server-side fields; everything after this return is server-only.
        if (m_9236_().f_46443_) {
            // One sustained loop per rain field, keyed to the Rain form.
            if (!loopStarted && kindOrdinal == AreaKind.RAIN_CLOUD.ordinal) {
                ClientBridges.loopEventFor(SpellForm.RAIN)?.let {
                    ClientBridges.startSpellFormLoop(this, it, 0.30f)
                }
                loopStarted = true
            }
            return
        }
        // Age increments before the expiry test, so a lifetime of 100 acts on ages 1 to 100 and
        // ends on age 101.
        localAge++
        // expired → retire server-side
        if (localAge > lifetime) {
            // Expiry is the only caller of endArea.
            endArea(); return
        }
        // These two emitters are visual only; the tick continues to the periodic pulse afterwards.
        if (kind == AreaKind.SQUID_INK) emitInkParticles()
        if (kind == AreaKind.WITCH_LINGER) emitWitchParticles()
        if (kind == AreaKind.SHEEP_WOOL) {
            // Burning count-down: let the fire play out, then retire.
            val burnStart = f_19804_.m_135370_(BURN_START)
            if (burnStart >= 0) {
                // Removal here skips endArea, so a burnt wool area fires no end hooks.
                if (f_19797_ - burnStart >= WOOL_BURN_TICKS) m_146870_()
                return // burning wool: no cushion, no ignition, no resolution
            }
            // Ignition consumes the tick; the wool's own pulse resumes only if it never burns.
            if (tryIgniteWool()) return
            emitWoolParticles()
            woolCushionTick()
        }
        if (kind == AreaKind.QUICKSAND) {
            // Quicksand runs every tick and returns early, so period, lastHitTick and its no-op
            // AreaKind.apply are never used.
            quicksandTick(); return
        }
        // Pulse gate: with period 10 and the last hit at age 30, the next strike lands at age 40.
        if (localAge - lastHitTick < period) return
        lastHitTick = localAge
        if (dropsPerTick > 0) rainTick() else areaTick()
    }

    /**
     * Quicksand: everything alive in the disc (except the caster) is held down and slowed,
     * sinking a little each tick; at two fixed ages the sand bites.
     */
    private fun quicksandTick() {
        val level = m_9236_() as? ServerLevel ?: return
        val centre = m_20182_()
        val bite = localAge == DAMAGE_AT_FIRST || localAge == DAMAGE_AT_SECOND
        // The box is 3.2 tall, twice QUICKSAND_HEIGHT; the filter then narrows it to a cylinder of
        // the area radius and ±1.6 in height.
        val box = AABB.m_165882_(centre, radius * 2, 3.2, radius * 2)
        val victims = level.m_6443_(LivingEntity::class.java, box) {
            // The caster, dead entities and spectating players are excluded.
            it.m_20148_() != casterUuid && it.m_6084_() && (it !is Player || !it.m_5833_())
                && abs(it.m_20186_() - centre.f_82480_) <= QUICKSAND_HEIGHT
                && horizontalDistance(it.m_20185_(), it.m_20189_(), centre) <= radius
        }
        for (victim in victims) {
            val motion = victim.m_20184_()
            // Upward motion is zeroed so victims cannot jump out; a flag is set alongside each
            // velocity write.
            if (motion.f_82480_ > 0.0) {
                // no jumping out
                victim.m_20256_(Vec3(motion.f_82479_, 0.0, motion.f_82481_))
                victim.f_19864_ = true
            } else if (motion.f_82480_ > -QUICKSAND_SINK_CAP) {
                victim.m_20256_(Vec3(motion.f_82479_, motion.f_82480_ - QUICKSAND_SINK, motion.f_82481_))
                victim.f_19864_ = true
            }
            // A 10-tick effect at amplifier 4, reapplied every tick, so it lasts only while the
            // victim stays in the sand plus ten ticks.
            victim.m_7292_(MobEffectInstance(MobEffects.f_19597_, QUICKSAND_SLOW_TICKS, 4, false, false, true))
            if (victim is Player && victim.m_20142_()) victim.m_6858_(false)
            // The bite lands only on ages 40 and 80, so an area shorter than 40 ticks never bites.
            if (bite) {
                victim.m_6469_(areaMagicSource(this, level), quicksandBite())
            }
        }
        if (bite) {
            // The sound plays on bite ticks even when the disc is empty.
            level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, HexloveSounds.CAMEL_QUICKSAND_GULP.value, SoundSource.PLAYERS, 0.75f, 1.0f)
        }
        emitQuicksandParticles(level)
    }

    /**
     * 55% of base potency with a floor of 2.5: potency 10 bites for 5.5, and potency 3 (1.65) is
     * raised to 2.5.
     */
    private fun quicksandBite(): Float = max(2.5, basePotency * 0.55).toFloat()

    private fun emitQuicksandParticles(server: ServerLevel) {
        val rng = server.f_46441_
        // On even ticks, 2 + floor(0.8·radius) grains spawn: 4 for radius 3. The sqrt of the
        // random value spreads them evenly over the disc's area.
        if (localAge % 2 == 0) {
            val grains = 2 + (radius * 0.8).toInt()
            repeat(grains) {
                val angle = rng.m_188500_() * PI * 2
                val r = sqrt(rng.m_188500_()) * radius
                server.m_8767_(
                    HexloveParticles.QUICKSAND_GRAIN.value, m_20185_() + cos(angle) * r, m_20186_() + 0.08, m_20189_() + sin(angle) * r,
                    1, 0.03, 0.02, 0.03, 0.01
                )
            }
        }
        // Every 11 ticks one bubble spawns within 0.7 of the radius; without the sqrt, these
        // cluster toward the centre.
        if (localAge % 11 == 0) {
            val angle = rng.m_188500_() * PI * 2
            val r = rng.m_188500_() * radius * 0.7
            server.m_8767_(
                HexloveParticles.QUICKSAND_BUBBLE.value, m_20185_() + cos(angle) * r, m_20186_() + 0.1, m_20189_() + sin(angle) * r,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
    }

    /**
     * Ignores height, so the quicksand check is a vertical cylinder rather than a ball.
     */
    private fun horizontalDistance(px: Double, pz: Double, centre: Vec3): Double =
        hypot(px - centre.f_82479_, pz - centre.f_82481_)

    /** Fraction of the lifetime still left, clamped to 0..1. */
    private fun remainingFraction(): Double =
        ((lifetime - localAge).toDouble() / lifetime.coerceAtLeast(1)).coerceIn(0.0, 1.0)

    private fun emitInkParticles() {
        val level = m_9236_() as? ServerLevel ?: return
        val left = remainingFraction()
        // The footprint goes from the full radius at spawn to a quarter of it at expiry.
        val r = radius * (0.25 + 0.75 * left) // footprint shrinks as the cloud thins
        val rng = level.f_46441_

        // Puff count scales with what's left — plentiful early, wisps late.
        if (localAge % 4 == 0) {
            // 1 + floor(2·left) puffs every fourth tick: 3 at full life, 2 once left falls below
            // 1, and 1 below one half.
            val ink = (1 + (2 * left).toInt())
            repeat(ink) {
                // acos(2u − 1) makes directions uniform over the sphere. The distance of 0.7 to
                // 1.0 of r places puffs in a shell, lifted 0.55·r above the entity.
                val th = rng.m_188500_() * PI * 2; val ph = acos(2 * rng.m_188500_() - 1)
                val k = r * (0.7 + 0.3 * rng.m_188500_())
                val dx = k * sin(ph) * cos(th); val dy = k * cos(ph); val dz = k * sin(ph) * sin(th)
                level.m_8767_(
                    ParticleTypes.f_123765_, m_20185_() + dx, m_20186_() + dy + r * 0.55, m_20189_() + dz,
                    1, 0.03, 0.02, 0.03, 0.02
                )
            }
        }
    }

    /**
     * Witch linger: dust points around the rim, dust through the body, and a few other particles
     * at slower cadences. Body counts scale with remaining life — the cloud thins as it lingers.
     */
    private fun emitWitchParticles() {
        val level = m_9236_() as? ServerLevel ?: return
        val left = remainingFraction()
        val r = radius
        val rng = level.f_46441_

        // Rim: dust points spread evenly around the circle, slowly turning.
        if (localAge % 3 == 0) {
            // Integer division makes the phase step 0.15 radians per rim emission, turning the
            // ring slowly.
            val rimPhase = (localAge / 3) * 0.15
            val n = RIM_POINTS
            // Twelve points spaced 2π/12 apart on the full radius, 0.15 above the entity.
            repeat(n) { i ->
                val a = rimPhase + (i * (PI * 2 / n))
                val x = m_20185_() + cos(a) * r; val z = m_20189_() + sin(a) * r
                level.m_8767_(WITCH_DUST_SMALL, x, m_20186_() + 0.15, z, 1, 0.0, 0.02, 0.0, 0.0)
            }
        }

        // Body — residue cloud; small particles, count scaling with remaining life.
        val bodyN = (3 + 3 * left).toInt()
        // floor(3 + 3·left) particles every tick: 6 at full life, falling to 3 near the end. The
        // sampled y is discarded and replaced by a height from 0 to 0.7·radius, so the body sits
        // above the centre.
        repeat(bodyN) {
            val (dx, _, dz) = sampleSphere(rng, radius * 0.8)
            val y = rng.m_188500_() * radius * 0.7
            level.m_8767_(WITCH_DUST_SMALL, m_20185_() + dx, m_20186_() + y, m_20189_() + dz, 1, 0.0, 0.01, 0.0, 0.0)
        }
        if (localAge % 2 == 0) {
            // Every second tick, 1 to 3 particles, fewer as life runs out.
            val shimmerN = (1 + 2 * left).toInt()
            repeat(shimmerN) {
                val (dx, _, dz) = sampleSphere(rng, radius * 0.7)
                val y = rng.m_188500_() * radius * 0.6
                level.m_8767_(ParticleTypes.f_123771_, m_20185_() + dx, m_20186_() + y, m_20189_() + dz, 1, 0.0, 0.03, 0.0, 0.01)
            }
        }
        // Every sixth tick, one particle raised by 0.3·radius around the centre.
        if (localAge % 6 == 0) {
            val (dx, dy, dz) = sampleSphere(rng, radius * 0.5)
            level.m_8767_(ParticleTypes.f_123751_, m_20185_() + dx, m_20186_() + radius * 0.3 + dy, m_20189_() + dz, 1, 0.0, 0.0, 0.0, 0.02)
        }
        if (localAge % 15 == 0) {
            val th = rng.m_188500_() * PI * 2
            val k = rng.m_188500_() * radius * 0.5
            // With a count of 0, the offsets act as a motion vector, so this particle is sent
            // downward at 0.15 scaled by the speed.
            level.m_8767_(ParticleTypes.f_123806_, m_20185_() + cos(th) * k, m_20186_() + radius * 0.1, m_20189_() + sin(th) * k, 0, 0.0, -0.15, 0.0, 0.02)
        }
    }

    /** Wool wisps: one every few ticks while enough of the lifetime is left. */
    private fun emitWoolParticles() {
        if (localAge % WOOL_WISP_INTERVAL != 0) return
        val level = m_9236_() as? ServerLevel ?: return
        val left = remainingFraction()
        // With a lifetime of 100, wisps stop once localAge passes 85.
        if (left < 0.15) return // nearly spent: no more wisps
        val rng = level.f_46441_
        // The vertical offset is squashed to 0.6 and raised by 0.45·radius; the count of 0 makes
        // (0, 0.03, 0) the wisp's motion.
        val (dx, dy, dz) = sampleSphere(rng, radius * 0.8)
        // Wisps sit toward the upper half of the ball.
        level.m_8767_(
            ParticleTypes.f_175821_, m_20185_() + dx, m_20186_() + radius * 0.45 + dy * 0.6, m_20189_() + dz,
            0, 0.0, 0.03, 0.0, 1.0
        )
    }

    /**
     * The cushion. Anything alive inside the ball, or falling onto it from at most
     * radius + [CUSHION_LOOKAHEAD] above, has its fall distance cleared; fast fallers inside the
     * ball are bounced back up, damped. No caster exemption.
     */
    private fun woolCushionTick() {
        val level = m_9236_() as? ServerLevel ?: return
        val centre = m_20182_()
        // The cube around the ball is extended upward by CUSHION_LOOKAHEAD to catch entities still
        // falling toward it.
        val box = AABB.m_165882_(centre, radius * 2, radius * 2, radius * 2).m_82363_(0.0, CUSHION_LOOKAHEAD, 0.0)
        for (v in level.m_6443_(LivingEntity::class.java, box) { it.m_6084_() }) {
            val dx = v.m_20185_() - centre.f_82479_
            val dz = v.m_20189_() - centre.f_82481_
            // Entities outside the horizontal footprint are skipped even if the box caught them.
            if (dx * dx + dz * dz > radius * radius) continue // outside the footprint — uncushioned
            val inside = v.m_20182_().m_82554_(centre) <= radius
            // Grace covers entities outside the ball, moving down, above the centre and at most
            // radius + 3 up. For radius 3, a faller 5 above the centre counts and one 6.5 above
            // does not.
            val aboveGrace = !inside && v.m_20184_().f_82480_ < 0.0
                && v.m_20186_() > centre.f_82480_
                && v.m_20186_() <= centre.f_82480_ + radius + CUSHION_LOOKAHEAD
            if (!inside && !aboveGrace) continue

            if (v.f_19789_ > 0f) v.f_19789_ = 0f // the cushion-cancels-fall line
            val m = v.m_20184_()
            // Only entities inside the ball falling faster than 0.5 bounce, at 0.35 of their speed
            // capped at 0.45: −1.2 gives 0.42 and −2.0 gives 0.45. Horizontal speed is kept at
            // 0.7.
            if (inside && m.f_82480_ < -CUSHION_TRIGGER) {
                // Bounce back up, damped.
                v.m_20334_(
                    m.f_82479_ * 0.7,
                    (-m.f_82480_ * CUSHION_BOUNCE).coerceAtMost(CUSHION_MAX_BOUNCE),
                    m.f_82481_ * 0.7
                )
                v.f_19864_ = true
                level.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_12640_, SoundSource.PLAYERS, 0.8f, 0.9f)
                level.m_8767_(ParticleTypes.f_123796_, v.m_20185_(), v.m_20186_(), v.m_20189_(), 6, 0.3, 0.1, 0.3, 0.02)
            }
        }
    }

    /** Flame or lava in the ball ignites the wool. */
    private fun tryIgniteWool(): Boolean {
        val level = m_9236_() as? ServerLevel ?: return false
        val centre = m_20182_()
        val box = AABB.m_165882_(centre, radius * 2, radius * 2, radius * 2)
        // Burning entities or fireballs inside the ball.
        var hit = level.m_6249_(this, box) {
            (it.m_6060_() || it is Fireball) && it.m_20182_().m_82554_(centre) <= radius
        }.isNotEmpty()
        // Fire or lava blocks within the ball; scanned only every 10 ticks.
        if (!hit && localAge % 10 == 0) {
            // The cube holds (2·ceil(radius)+1)³ positions, 343 for radius 3. Positions outside
            // the radius are rejected, and any stops at the first fire or lava match.
            val r = ceil(radius).toInt()
            val base = m_20183_()
            hit = BlockPos.m_121940_(base.m_7918_(-r, -r, -r), base.m_7918_(r, r, r)).any {
                if (!it.m_203195_(centre, radius)) return@any false
                val s = level.m_8055_(it)
                s.m_204336_(BlockTags.f_13076_) || s.m_60819_().m_205070_(FluidTags.f_13132_)
            }
        }
        if (!hit) return false
        // Returning true makes the tick skip the wisps, cushion and pulse for this tick.
        igniteWool(level, centre)
        return true
    }

    private fun igniteWool(level: ServerLevel, centre: Vec3) {
        // Everything alive in the ball is released from pacify, sped up, set on fire and hurt.
        val caught = level.m_6443_(
            LivingEntity::class.java,
            AABB.m_165882_(centre, radius * 2, radius * 2, radius * 2)
        ) { it.m_6084_() && (it !is Player || !it.m_5833_()) && it.m_20182_().m_82554_(centre) <= radius }
        caught.forEach { v ->
            SpellPacify.release(v)
            v.m_21195_(MobEffects.f_19610_)
            v.m_7292_(MobEffectInstance(MobEffects.f_19596_, PANIC_TICKS, 1, false, false, true))
            v.m_7292_(MobEffectInstance(MobEffects.f_19600_, PANIC_TICKS, 0, false, false, true))
            v.m_20254_(4)
            v.m_6469_(v.m_269291_().m_269387_(), 2.5f)
        }
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11937_, SoundSource.PLAYERS, 0.9f, 1.1f)
        // Fire over the ball, then mark the burn start for the synced count-down.
        level.m_8767_(ParticleTypes.f_123756_, centre.f_82479_, centre.f_82480_ + radius * 0.40, centre.f_82481_, 12, radius * 0.35, radius * 0.25, radius * 0.35, 0.0)
        level.m_8767_(ParticleTypes.f_123762_, centre.f_82479_, centre.f_82480_ + radius * 0.35, centre.f_82481_, 24, radius * 0.40, radius * 0.30, radius * 0.40, 0.02)
        level.m_8767_(ParticleTypes.f_123759_, centre.f_82479_, centre.f_82480_ + radius * 0.30, centre.f_82481_, 8, radius * 0.30, radius * 0.20, radius * 0.30, 0.01)
        // Written last; from the next tick the burn branch returns early, so ignition happens at
        // most once.
        f_19804_.m_135381_(BURN_START, f_19797_)
    }

    private fun sampleSphere(rng: RandomSource, r0: Double): Triple<Double, Double, Double> {
        // acos(2u − 1) gives a uniform polar angle, and the cube root of u gives a radius uniform
        // by volume rather than bunched at the centre.
        val th = rng.m_188500_() * PI * 2
        val ph = acos(2 * rng.m_188500_() - 1)
        val k = r0 * cbrt(rng.m_188500_())
        return Triple(k * sin(ph) * cos(th), k * cos(ph), k * sin(ph) * sin(th))
    }

    private fun areaTick() {
        val level = m_9236_() as? ServerLevel ?: return
        val centre = m_20182_()
        // The cube query is refined to a true ball by the distance test in the filter.
        val box = AABB.m_165882_(centre, radius * 2, radius * 2, radius * 2)
        // Living, non-spectator entities inside the ball, except the caster.
        val hits = level.m_6443_(
            LivingEntity::class.java,
            box
        ) { it.m_20148_() != casterUuid && it.m_6084_() && (it !is Player || !it.m_5833_()) && it.m_20182_().m_82554_(centre) <= radius }
        // ctx can be null here; each apply function falls back to basePotency when it is.
        hits.forEach { kind.apply(it, this, ctx) }
        if (kind == AreaKind.EVOKER_FANG) {
            // Set after all victims are processed, which is why the whole first pulse lands.
            if (hits.isNotEmpty()) fangStruck = true
        }
        if (kind == AreaKind.SQUID_INK) { // a caster standing in their own ink turns invisible
            // The caster gets 40 ticks of the effect each pulse while alive within the radius,
            // which refreshes it as long as they stay.
            casterPlayer()?.let { if (it.m_6084_() && it.m_20182_().m_82554_(centre) <= radius) SpellImpact.effect(it, MobEffects.f_19609_, 40, 0) }
        }
    }

    /**
     * Rain source: spawns [dropsPerTick] bolt drops at random points under the cloud, seven
     * blocks up, falling with a little scatter (or drifting outward with the `drop.hover` flag).
     */
    private fun rainTick() {
        val level = m_9236_() as? ServerLevel ?: return
        // Without a spell context no drops spawn at all.
        val ctx = this.ctx ?: return
        @Suppress("UNCHECKED_CAST")
        val type = HexloveEntities.SPELL_BOLT.value as EntityType<SpellBoltEntity>
        val rng = level.f_46441_
        // spread 20 gives scatter 0.2, so each drop's horizontal speed lies within ±0.1.
        val scatter = ctx.stats.spread * 0.01
        // Core and shell colours are computed once per pulse and shared by every drop of that
        // pulse.
        val dropCore = SpellFx.castCore(ctx)
        val dropShell = SpellFx.castShell(ctx)
        recolour(dropCore, dropShell)
        repeat(dropsPerTick) { i ->
            val angle = rng.m_188500_() * PI * 2
            // The sqrt keeps drop positions uniform over the disc, seven blocks above the cloud's
            // position.
            val dist = sqrt(rng.m_188500_()) * radius
            val drop = SpellBoltEntity(type, level)
            drop.owner = owner
            drop.publish(ctx, dropCore, dropShell, trailMask, shape)
            // DROP_WIDTH is passed both here and as the render width, with the drop's index in the
            // pulse.
            drop.markDrop(DROP_WIDTH, i)
            drop.renderWidth = DROP_WIDTH.toFloat()
            drop.m_6034_(m_20185_() + cos(angle) * dist, m_20186_() + 7.0, m_20189_() + sin(angle) * dist)
            // With drop.hover, each drop drifts outward along its spawn angle at 0.09 with a
            // slight lift; otherwise it falls at 0.28 per tick with the random scatter.
            drop.m_20256_(
                if (ctx.flag("drop.hover")) Vec3(cos(angle) * 0.09, 0.01, sin(angle) * 0.09)
                else Vec3((rng.m_188500_() - 0.5) * scatter, -0.28, (rng.m_188500_() - 0.5) * scatter)
            )
            level.m_7967_(drop)
        }
    }

    /** Retire the area; a rain source first fires the spell's end hooks at its position. */
    private fun endArea() {
        val ctx = this.ctx
        // Only rain sources run end hooks. The motile is cleared and the point set to the area's
        // position first, so onEnd acts here.
        if (ctx != null && dropsPerTick > 0) {
            ctx.motile = null
            ctx.point = m_20182_()
            ctx.spell.fireHooks(ctx) { it.onEnd(ctx) }
            SpellSounds.playEnd(m_9236_(), m_20182_(), SpellForm.RAIN)
        }
        // Removal always follows, whether or not hooks ran.
        m_146870_()
    }

    fun casterPlayer(): Player? {
        // Null when no caster was remembered, on the client, or when that player is not in this
        // level.
        val id = casterUuid ?: return null
        val level = m_9236_() as? ServerLevel ?: return null
        return level.m_46003_(id)
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128405_("kind", kind.ordinal)
        tag.m_128347_("r", radius)
        tag.m_128405_("life", lifetime)
        tag.m_128405_("period", period)
        tag.m_128405_("localAge", localAge)
        tag.m_128405_("drops", dropsPerTick)
        tag.m_128347_("potency", basePotency)
        tag.m_128379_("fangStruck", fangStruck)
        // The caster key is written only when known, which load checks for.
        casterUuid?.let { tag.m_128362_("caster", it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // Missing numeric keys read as 0. Kind falls back to PIG_MUD, and radius, lifetime and
        // period fall back to their defaults when not positive.
        kind = AreaKind.entries.getOrElse(tag.m_128451_("kind")) { AreaKind.PIG_MUD }
        radius = tag.m_128459_("r").takeIf { it > 0.0 } ?: 3.0
        lifetime = tag.m_128451_("life").takeIf { it > 0 } ?: 100
        period = tag.m_128451_("period").takeIf { it > 0 } ?: 10
        // lastHitTick is not saved and restarts at 0, so a reloaded area aged 55 with period 10
        // pulses on its first tick back.
        localAge = tag.m_128451_("localAge")
        dropsPerTick = tag.m_128451_("drops")
        basePotency = tag.m_128459_("potency")
        fangStruck = tag.m_128471_("fangStruck")
        if (tag.m_128403_("caster")) casterUuid = tag.m_128342_("caster")
    }

    companion object {
        /**
         * Shared by rainTick for the drop's collision width and render width.
         */
        const val DROP_WIDTH = 0.18
        const val QUICKSAND_TICKS = 100
        /**
         * Ages at which quicksand bites.
         */
        private const val DAMAGE_AT_FIRST = 40
        private const val DAMAGE_AT_SECOND = 80
        private const val QUICKSAND_HEIGHT = 1.6
        /**
         * Extra downward speed per tick, and the fall speed beyond which no more is added.
         */
        private const val QUICKSAND_SINK = 0.045
        private const val QUICKSAND_SINK_CAP = 0.3
        private const val QUICKSAND_SLOW_TICKS = 10

        private val WITCH_DUST_SMALL = DustParticleOptions(Vector3f(0.75f, 0.35f, 0.9f), 1.0f)
        private const val RIM_POINTS = 12
        /**
         * Inside fall speed needed to bounce, the bounce factor and cap, and the height above the
         * ball that still counts for cushioning.
         */
        private const val CUSHION_TRIGGER = 0.5
        private const val CUSHION_BOUNCE = 0.35
        private const val CUSHION_MAX_BOUNCE = 0.45
        private const val CUSHION_LOOKAHEAD = 3.0
        private const val PANIC_TICKS = 300
        private const val WOOL_WISP_INTERVAL = 5
        /**
         * Ticks between wool ignition and removal.
         */
        const val WOOL_BURN_TICKS = 15

        /**
         * Keys registered against this class; their defaults are set in m_8097_.
         */
        val KIND: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellAreaEntity::class.java, EntityDataSerializers.f_135028_)
        val RADIUS: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellAreaEntity::class.java, EntityDataSerializers.f_135029_)
        val LIFETIME: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellAreaEntity::class.java, EntityDataSerializers.f_135028_)
        val BURN_START: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellAreaEntity::class.java, EntityDataSerializers.f_135028_)
    }
}

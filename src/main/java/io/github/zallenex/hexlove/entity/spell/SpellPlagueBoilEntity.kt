/*
 * A spell-spawned boil lives on the server for a fixed number of ticks, gives off particles that
 * speed up as it nears its end, then bursts to damage and infect nearby living entities. After
 * construction, init records the caster and lifetime and mirrors them into synced data, so clients
 * can read progress through getSyncedLife and getSyncedAge. Each server tick advances the age,
 * emits effects and calls burst once the remaining life reaches zero. The save methods persist the
 * counters, caster and burst flag, so a reloaded boil resumes where it stopped.
 */
package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.spell.cast.SpellPlague
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import java.util.UUID

/**
 * Plague boil left in the world by a plague spell.
 *
 * Behavior:
 * - pulses toxic particles while it ages
 * - pulses faster as the end of its life approaches
 * - at the end of life it bursts, hurts nearby living entities that are neither
 *   players nor player summons, applies [SpellPlague] to them directly, then
 *   self-removes
 */
class SpellPlagueBoilEntity(
    type: EntityType<out SpellPlagueBoilEntity>,
    level: Level
) : Entity(type, level) {

    /**
     * Kept as a UUID rather than a player reference so it can be saved, and resolved back to a
     * player only at burst time; it stays null when init got no caster.
     */
    private var casterUuid: UUID? = null
    /**
     * Together with localAge this gives remaining life; with the default 60 the boil bursts on the
     * tick localAge reaches 60.
     */
    private var lifeTicks: Int = DEFAULT_LIFE_TICKS
    private var localAge: Int = 0
    /**
     * Once true, the next tick discards the entity before counting, so a boil loaded with the flag
     * set never bursts twice.
     */
    private var bursted: Boolean = false

    init {
        noPhysics = true
    }

    /**
     * Life is not clamped here, so a life of 0 or less makes the first tick compute a negative
     * remaining value and burst at once.
     */
    fun init(caster: ServerPlayer?, life: Int = DEFAULT_LIFE_TICKS) {
        casterUuid = caster?.uuid
        lifeTicks = life
        entityData.set(LIFE_TICKS, life)
        entityData.set(AGE, 0)
    }

    /**
     * Clamped so callers always get a positive life, even from defaults or bad data.
     */
    fun getSyncedLife(): Int = entityData.get(LIFE_TICKS).coerceAtLeast(1)
    fun getSyncedAge(): Int = entityData.get(AGE).coerceAtLeast(0)

    /**
     * Clients see 60 and 0 until the server's init values arrive.
     */
    override fun defineSynchedData() {
        entityData.define(LIFE_TICKS, DEFAULT_LIFE_TICKS)
        entityData.define(AGE, 0)
    }

    /**
     * Only the server advances age and bursts; clients just receive the synced values.
     */
    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        val server = level() as? ServerLevel ?: return
        if (bursted) {
            discard()
            return
        }
        localAge++
        entityData.set(AGE, localAge)

        // Example: life 60 at localAge 45 gives remaining 15.
        val remaining = lifeTicks - localAge

        if (remaining <= 0) {
            burst(server)
            return
        }

        // pulse cadence based on remaining life — escalates as we near burst.
        // 40+ ticks left: every 6 ticks
        // 20-39 left: every 4 ticks
        // < 20 left: every 2 ticks
        val pulseInterval = when {
            remaining < 20 -> 2
            remaining < 40 -> 4
            else -> 6
        }
        // The modulus is taken on age, not remaining, so with life 60 and remaining 30 (age 30)
        // the interval is 4 and this age is skipped, while age 32 pulses.
        if (localAge % pulseInterval == 0) {
            server.sendParticles(
                HexloveParticles.PLAGUE_BOIL.value,
                x, y, z,
                1, 0.0, 0.0, 0.0, 0.0
            )
        }
        // Spores fire every third tick regardless of the escalating cadence.
        if (localAge % 3 == 0) {
            server.sendParticles(
                HexloveParticles.PLAGUE_SPORE.value,
                x, y + 0.2, z,
                2, 0.3, 0.2, 0.3, 0.02
            )
        }

        // a faint drip every 10 ticks
        if (localAge % 10 == 0) {
            server.sendParticles(
                HexloveParticles.PLAGUE_DRIP.value,
                x, y, z,
                1, 0.35, 0.0, 0.35, 0.0
            )
        }

        // one warning sound when 20 ticks remain
        if (remaining == 20) {
            // Age rises by exactly one per tick, so this fires at most once, and never when life
            // is 20 or less.
            server.playSound(
                null,
                x, y, z,
                SoundEvents.f_12548_,
                SoundSource.HOSTILE,
                0.6f,
                0.5f
            )
        }
    }

    private fun burst(server: ServerLevel) {
        // Set first so the flag is already saved if discard leaves the entity ticking or
        // persisted.
        bursted = true

        server.sendParticles(
            HexloveParticles.PLAGUE_BOIL.value,
            x, y, z,
            10, 0.9, 0.4, 0.9, 0.15
        )
        server.sendParticles(
            HexloveParticles.PLAGUE_SPORE.value,
            x, y, z,
            40, 1.2, 0.6, 1.2, 0.18
        )
        server.sendParticles(
            HexloveParticles.PLAGUE_DRIP.value,
            x, y, z,
            20, 1.0, 0.4, 1.0, 0.14
        )
        // ground skid at the boil origin
        server.sendParticles(
            HexloveParticles.PLAGUE_TRAIL.value,
            x, y - 0.4, z,
            26, 1.4, 0.05, 1.4, 0.05
        )
        server.sendParticles(
            ParticleTypes.f_175833_,
            x, y, z,
            32, 1.1, 0.5, 1.1, 0.0
        )
        server.sendParticles(
            ParticleTypes.f_123763_,
            x, y, z,
            18, 1.2, 0.5, 1.2, 0.06
        )

        server.playSound(
            null,
            x, y, z,
            SoundEvents.f_12386_,
            SoundSource.HOSTILE,
            1.1f,
            0.55f
        )
        server.playSound(
            null,
            x, y, z,
            SoundEvents.f_12550_,
            SoundSource.HOSTILE,
            0.7f,
            0.9f
        )
        server.playSound(
            null,
            x, y, z,
            SoundEvents.GENERIC_EXPLODE,
            SoundSource.HOSTILE,
            0.4f,
            0.6f
        )

        // hurt and infect every eligible entity within the burst radius
        val immuneSet = AABB.ofSize(Vec3(x, y, z), BURST_RADIUS * 2.0, BURST_RADIUS * 2.0, BURST_RADIUS * 2.0)
        val targets = server.getEntitiesOfClass(
            LivingEntity::class.java, immuneSet
        ) { it.isAlive && it !is Player && it !is SummonedByPlayer }

        // Null when the caster is offline or unrecorded; the plague is still applied with a null
        // caster.
        val caster = casterUuid?.let { server.getPlayerByUUID(it) as? ServerPlayer }

        for (target in targets) {
            // Squared radius 6.25 avoids a square root.
            if (target.distanceToSqr(x, y, z) > BURST_RADIUS * BURST_RADIUS) continue
            // The result of hurt is ignored, so the plague is applied even if the damage is
            // refused.
            target.hurt(server.damageSources().magic(), BURST_DAMAGE)
            SpellPlague.apply(caster, target, BOIL_TRANSFER_TICKS)
        }

        discard()
    }

    override fun addAdditionalSaveData(tag: CompoundTag) {
        tag.putInt("life", lifeTicks)
        tag.putInt("age", localAge)
        tag.putBoolean("burst", bursted)
        casterUuid?.let { tag.putUUID("caster", it) }
    }

    override fun readAdditionalSaveData(tag: CompoundTag) {
        // A missing life key reads as 0 and is clamped to 1, while age is taken as is.
        lifeTicks = tag.getInt("life").coerceAtLeast(1)
        localAge = tag.getInt("age")
        bursted = tag.getBoolean("burst")
        if (tag.hasUUID("caster")) {
            casterUuid = tag.getUUID("caster")
        }
        // Re-sync so clients match the restored counters rather than the defaults.
        entityData.set(LIFE_TICKS, lifeTicks)
        entityData.set(AGE, localAge)
    }

    companion object {
        /**
         * Three seconds at the normal 20 ticks per second.
         */
        const val DEFAULT_LIFE_TICKS = 60
        const val BURST_RADIUS = 2.5
        const val BURST_DAMAGE = 3.0f
        /**
         * Passed to SpellPlague.apply as its tick count for each infected target.
         */
        const val BOIL_TRANSFER_TICKS = 80

        /**
         * Both ids are registered on this class and are used by defineSynchedData, init and
         * readAdditionalSaveData.
         */
        val LIFE_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(SpellPlagueBoilEntity::class.java, EntityDataSerializers.INT)

        val AGE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(SpellPlagueBoilEntity::class.java, EntityDataSerializers.INT)
    }
}

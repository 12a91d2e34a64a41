/*
 * Runs a short-lived lava column entity entirely from the server. The first server tick calls
 * erupt once, which plays a sound, sends a particle burst and hits qualifying living entities in a
 * cylinder. Every tick up to LIFE_TICKS calls column for particles that fade as the column ages.
 * localAge drives both the fade and the removal, and it is copied into the synced AGE value each
 * tick and on load so clients can read syncedAge. init stores the caster's UUID and potency before
 * ticking. The UUID, potency, age and erupted flag are saved and restored through the tag, so a
 * reloaded column does not erupt twice.
 */
package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.entity.SummonedByPlayer
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

/**
 * Lava column left by a spell. It erupts once on its first server tick, damaging and launching
 * living entities inside the column, then keeps emitting column particles whose density fades
 * with the remaining life before removing itself after [LIFE_TICKS].
 */
class SpellLavaGeyserEntity(type: EntityType<out SpellLavaGeyserEntity>, level: Level) : Entity(type, level) {

    /**
     * Only the UUID is kept; the player is looked up again at eruption, and if no ServerPlayer
     * comes back, damage falls back to a generic source.
     */
    private var casterUuid: UUID? = null
    /**
     * This default of 3.0 matches the damage floor in erupt and the fallback used on load.
     */
    private var basePotency = 3.0
    private var localAge = 0
    /**
     * Guards the one-shot eruption, and it is saved in the tag.
     */
    private var erupted = false

    init {
        f_19794_ = true
    }

    companion object {
        /**
         * With 25, column runs on ticks 1 to 25 and the entity is removed on tick 25.
         */
        const val LIFE_TICKS = 25
        /**
         * Sets the hit box height: the box reaches LAUNCH_HEIGHT + 1 blocks above the base.
         */
        const val LAUNCH_HEIGHT = 5
        /**
         * Replaces the victim's vertical velocity outright rather than adding to it.
         */
        private const val LAUNCH_IMPULSE = 1.05
        const val COLUMN_RADIUS = 1.1
        /**
         * erupt divides this by 20, so 100 becomes the 5 passed to m_20254_.
         */
        const val BURN_TICKS = 100

        val AGE: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellLavaGeyserEntity::class.java, EntityDataSerializers.f_135028_)
    }

    /**
     * caster may be null, which leaves casterUuid null, so no entity is exempted as the caster and
     * the damage uses the generic source.
     */
    fun init(caster: ServerPlayer?, potency: Double) {
        casterUuid = caster?.m_20148_()
        basePotency = potency
    }

    /** Age replicated to the client. */
    val syncedAge: Int get() = f_19804_.m_135370_(AGE)

    /** Column lifetime — the same constant the server uses. */
    val syncedLife: Int get() = LIFE_TICKS

    override fun m_8097_() {
        f_19804_.m_135372_(AGE, 0)
    }

    override fun m_8119_() {
        super.m_8119_()
        // Client copies return at once; all particles and hits are driven from the server, and the
        // client only receives the synced age.
        if (m_9236_().f_46443_) return
        val server = m_9236_() as? ServerLevel ?: return

        // Incremented first, so the age is 1 on the first server tick and erupt and the first
        // column call both happen on that tick.
        localAge++
        f_19804_.m_135381_(AGE, localAge)

        if (!erupted) {
            erupted = true
            erupt(server)
        }
        // The <= here and the >= below overlap at LIFE_TICKS, so the final tick still draws a
        // column (remaining 0, factor floored at 0.15) before removal.
        if (localAge <= LIFE_TICKS) column(server)
        if (localAge >= LIFE_TICKS) m_146870_()
    }

    /** Looping column VFX (server-side commands drive the client particles). Density scales with
     * the remaining fraction of the column's life. */
    private fun column(server: ServerLevel) {
        val remaining = (LIFE_TICKS - localAge).coerceAtLeast(0)
        // Example: at tick 5, remaining is 20 and the factor is 0.8, giving 11 lava and 14 spark
        // particles; at the 0.15 floor the counts bottom out at 6 and 7.
        val powerFactor = (remaining.toDouble() / LIFE_TICKS).coerceIn(0.15, 1.0)
        val rng = server.f_46441_

        // Lava rising up the column, scaled by strength.
        val lavaCount = (5 + powerFactor * 8).toInt()
        for (i in 0 until lavaCount) {
            val ox = (rng.m_188500_() - 0.5) * 1.4
            val oz = (rng.m_188500_() - 0.5) * 1.4
            val vy = 0.55 + rng.m_188500_() * 0.5 * powerFactor
            // Count 0 makes the three offsets act as the particle's motion, scaled by the final
            // 1.0, which is why vy sits in the offset slot.
            server.m_8767_(
                ParticleTypes.f_123756_, m_20185_() + ox * 0.6, m_20186_() + 0.1 + rng.m_188500_() * 0.4, m_20189_() + oz * 0.6,
                0, (rng.m_188500_() - 0.5) * 0.15, vy, (rng.m_188500_() - 0.5) * 0.15, 1.0
            )
        }

        // Spark field, denser while strong.
        val sparkCount = (6 + powerFactor * 10).toInt()
        for (i in 0 until sparkCount) {
            val ox = (rng.m_188500_() - 0.5) * 0.9
            val oz = (rng.m_188500_() - 0.5) * 0.9
            val vy = 0.65 + rng.m_188500_() * 0.4 * powerFactor
            server.m_8767_(
                HexloveParticles.LAVA_GEYSER_SPARK.value, m_20185_() + ox, m_20186_() + 0.1, m_20189_() + oz,
                0, (rng.m_188500_() - 0.5) * 0.2, vy, (rng.m_188500_() - 0.5) * 0.2, 1.0
            )
        }

        // Occasional flashes at random heights along the column.
        val flashes = if (rng.m_188500_() < 0.6) 1 + rng.m_188503_(2) else 0
        // Flashes are added only on ticks whose first draw falls below 0.6; otherwise this loop
        // does not run.
        for (i in 0 until flashes) {
            val ox = (rng.m_188500_() - 0.5) * 0.7
            val oz = (rng.m_188500_() - 0.5) * 0.7
            // Heights span up to 5 above the base, matching LAUNCH_HEIGHT even though it is
            // written as a literal.
            val height = rng.m_188500_() * 5
            server.m_8767_(
                HexloveParticles.LAVA_GEYSER_FLASH.value, m_20185_() + ox, m_20186_() + 0.1 + height, m_20189_() + oz,
                0, (rng.m_188500_() - 0.5) * 0.1, 0.1 + rng.m_188500_() * 0.2, (rng.m_188500_() - 0.5) * 0.1, 1.0
            )
        }
    }

    /** One-shot eruption: a sound, a particle burst, and a single hit that damages and launches
     * the living entities inside the column. */
    private fun erupt(server: ServerLevel) {
        // Eruption sound.
        server.m_6263_(
            null, m_20185_(), m_20186_(), m_20189_(), HexloveSounds.STRIDER_GEYSER_ERUPT.value,
            SoundSource.HOSTILE, 1.15f, 1.0f
        )

        // Eruption burst — commanded from the server: lava sprayed outward and upward, then
        // sparks and flashes.
        val rng = server.f_46441_
        for (i in 0 until 20) {
            val ang = rng.m_188500_() * Math.PI * 2
            val r = rng.m_188500_() * 0.7
            val speedH = 0.35 + rng.m_188500_() * 0.35
            server.m_8767_(
                ParticleTypes.f_123756_, m_20185_() + cos(ang) * r, m_20186_() + 0.1, m_20189_() + sin(ang) * r,
                0, cos(ang) * speedH, 0.6 + rng.m_188500_() * 0.4, sin(ang) * speedH, 1.0
            )
        }
        for (i in 0 until 26) {
            val ang = rng.m_188500_() * Math.PI * 2
            val r = rng.m_188500_() * 0.6
            server.m_8767_(
                HexloveParticles.LAVA_GEYSER_SPARK.value,
                m_20185_() + cos(ang) * r, m_20186_() + 0.1, m_20189_() + sin(ang) * r,
                0, cos(ang) * 0.35, 0.85 + rng.m_188500_() * 0.35, sin(ang) * 0.35, 1.0
            )
        }
        // A quick burst of flashes on detonation.
        for (i in 0 until 6) {
            val ang = rng.m_188500_() * Math.PI * 2
            val r = rng.m_188500_() * 0.4
            server.m_8767_(
                HexloveParticles.LAVA_GEYSER_FLASH.value,
                m_20185_() + cos(ang) * r, m_20186_() + 0.15, m_20189_() + sin(ang) * r,
                0, cos(ang) * 0.15, 0.6 + rng.m_188500_() * 0.3, sin(ang) * 0.15, 1.0
            )
        }
        // Unlike the count-0 directed calls above, this call uses count 2 with spread offsets and
        // a speed of 0.05.
        server.m_8767_(
            HexloveParticles.LAVA_GEYSER_FLASH.value, m_20185_(), m_20186_() + 3.0, m_20189_(), 2, 0.4, 0.3, 0.4, 0.05
        )

        // Damage and launch living entities inside the column radius, except the caster, summons,
        // spectators and invulnerable players. Victims keep 40% of their horizontal speed.
        val caster = casterUuid?.let { server.m_46003_(it) } as? ServerPlayer
        // The square box over-covers the cylinder and reaches 0.2 below the base; the
        // horizontalDistance test in the filter trims its corners.
        val box = AABB(m_20185_() - COLUMN_RADIUS, m_20186_() - 0.2, m_20189_() - COLUMN_RADIUS, m_20185_() + COLUMN_RADIUS, m_20186_() + LAUNCH_HEIGHT + 1.0, m_20189_() + COLUMN_RADIUS)
        // The caster check compares UUIDs, so the caster is still skipped when the player lookup
        // above returned null.
        val victims = server.m_6443_(LivingEntity::class.java, box) { v ->
            v.m_6084_() && v !is SummonedByPlayer
                && v.m_20148_() != casterUuid
                && (v !is Player || (!v.m_5833_() && !v.m_150110_().f_35934_))
                && horizontalDistance(v.m_20185_(), v.m_20189_()) <= COLUMN_RADIUS
        }
        // With a resolved caster, the source names both this entity and the caster; otherwise a
        // generic source is used.
        val source = caster?.let { server.m_269111_().m_269104_(this, it) } ?: server.m_269111_().m_269549_()
        // Potency below 3 is raised to 3: potency 2.5 deals 3 and potency 6 deals 6.
        val hurtAmount = basePotency.coerceAtLeast(3.0).toFloat()
        for (victim in victims) {
            // The mark is set before the hurt call, so it is already in place if this hit kills
            // the victim.
            MoltenTrail.markForBurnedLoot(victim, caster?.m_20148_())
            victim.m_6469_(source, hurtAmount)
            victim.m_20254_(BURN_TICKS / 20)
            val v = victim.m_20184_()
            // Example: a horizontal velocity of (0.5, -0.2) becomes (0.2, -0.08), with the
            // vertical value set to 1.05.
            victim.m_20256_(Vec3(v.f_82479_ * 0.4, LAUNCH_IMPULSE, v.f_82481_ * 0.4))
            victim.m_183634_()
            victim.f_19864_ = true
        }
    }

    /**
     * Uses only X and Z from the column centre, so a victim's height inside the box does not
     * affect inclusion.
     */
    private fun horizontalDistance(px: Double, pz: Double): Double =
        Math.hypot(px - m_20185_(), pz - m_20189_())

    /**
     * AGE itself is not written here; load rebuilds it from the saved age.
     */
    override fun m_7380_(tag: CompoundTag) {
        tag.m_128405_("age", localAge)
        tag.m_128379_("erupted", erupted)
        tag.m_128347_("potency", basePotency)
        casterUuid?.let { tag.m_128362_("caster", it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        localAge = tag.m_128451_("age")
        erupted = tag.m_128471_("erupted")
        // A missing or non-positive potency loads as 3.0, the same value as the field's default.
        basePotency = tag.m_128459_("potency").takeIf { it > 0 } ?: 3.0
        // Checked first, so a tag without a caster leaves casterUuid as it was.
        if (tag.m_128403_("caster")) casterUuid = tag.m_128342_("caster")
        // Pushing the loaded age into AGE keeps syncedAge consistent until the next tick updates
        // it.
        f_19804_.m_135381_(AGE, localAge)
    }

}

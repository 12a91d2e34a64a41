/*
 * Short-lived bee that counts its own age, removes itself on the server after LIFE_TICKS or soon
 * after m_27857_ turns true, and shrinks through currentScale over the last FADE_TICKS. angerAt
 * does the setup: it records the summoner, whose hits m_6469_ then ignores, and keeps the bee
 * angry at the victim for its whole life. Age and summoner are saved and restored.
 */
package io.github.zallenex.hexlove.entity

import java.util.UUID

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.Bee
import net.minecraft.world.level.Level

/**
 * Summoned bee that lives for [LIFE_TICKS] ticks and shrinks over the last
 * [FADE_TICKS]. Its summoner can't damage it.
 */
class AngryBee(
    type: EntityType<out AngryBee>,
    level: Level,
) : Bee(type, level), SummonedByPlayer {

    /**
     * Null until rememberSummoner or a load sets it; while it is null, no attacker is ignored.
     */
    private var summonerId: UUID? = null
    /**
     * Ticks lived, counted on both sides; the server value drives removal and sparks and is the
     * one saved.
     */
    private var localAge: Int = 0

    val summonerUuid: UUID? get() = summonerId

    val ageTicks: Int get() = localAge

    fun rememberSummoner(uuid: UUID) {
        summonerId = uuid
    }

    /**
     * Cubic falloff: full BASE_SCALE before FADE_START (188), then 0.55 × (remaining/12)³, so at
     * age 194 remaining is 6, factor 0.5 and scale about 0.069; the clamps hold it at 0 past
     * LIFE_TICKS.
     */
    fun currentScale(): Float {
        if (localAge < FADE_START) return BASE_SCALE
        val remaining = (LIFE_TICKS - localAge).coerceAtLeast(0).toFloat()
        val factor = (remaining / FADE_TICKS).coerceIn(0f, 1f)
        return BASE_SCALE * factor * factor * factor
    }

    override fun m_8119_() {
        super.m_8119_()
        // The counter is not synced, so a client that first sees the bee mid-life starts from zero
        // and its scale can lag the server's.
        if (m_9236_().f_46443_) {
            // The client only counts its own age.
            localAge++
            return
        }

        // Age rises before the check, so removal comes on the tick age reaches 200; once m_27857_
        // is true the bee still stays until age passes STING_GRACE (30).
        localAge++
        if (localAge >= LIFE_TICKS || (m_27857_() && localAge > STING_GRACE)) {
            emitDeathPuff()
            m_146870_()
            return
        }

        // Every third tick of the fade window, ages 189, 192, 195 and 198, so four sparks in all.
        if (localAge >= FADE_START && localAge % 3 == 0) {
            emitFadeSpark()
        }
    }

    /**
     * Ignores damage dealt by the summoner. Without a summoner it takes damage like
     * a normal bee.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        // The causing entity is checked first and the direct one as fallback, so a hit the
        // summoner delivers through another entity is also ignored.
        val attacker = source.m_7639_()?.m_20148_() ?: source.m_7640_()?.m_20148_()
        if (attacker != null && attacker == summonerId) return false
        return super.m_6469_(source, amount)
    }

    /**
     * This and the next two overrides leave nothing behind on death: zero experience and empty
     * drop hooks.
     */
    override fun m_213860_(): Int = 0

    protected override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {}

    protected override fun m_5907_() {}

    /**
     * Always eligible to despawn when far from players.
     */
    override fun m_6785_(distanceToClosestPlayer: Double): Boolean = true

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128405_(AGE_TAG, localAge)
        summonerId?.let { tag.m_128362_(SUMMONER_TAG, it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // Clamped to 0..200: a missing tag reads as 0 and restarts the full life, and a stored 200
        // is removed on the next server tick.
        localAge = tag.m_128451_(AGE_TAG).coerceIn(0, LIFE_TICKS)
        if (tag.m_128403_(SUMMONER_TAG)) summonerId = tag.m_128342_(SUMMONER_TAG)
    }

    private fun emitFadeSpark() {
        val server = m_9236_() as? ServerLevel ?: return
        server.m_8767_(
            ParticleTypes.f_123749_,
            m_20185_(), m_20186_() + m_20206_() * 0.6, m_20189_(),
            2,
            m_20205_() * 0.3, m_20206_() * 0.3, m_20205_() * 0.3,
            0.02,
        )
    }

    private fun emitDeathPuff() {
        val server = m_9236_() as? ServerLevel ?: return
        server.m_8767_(
            ParticleTypes.f_123759_,
            m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(),
            8,
            0.3, 0.3, 0.3,
            0.02,
        )
    }

    companion object {
        const val LIFE_TICKS: Int = 200
        const val FADE_TICKS: Int = 12
        const val BASE_SCALE: Float = 0.55f

        private const val STING_GRACE: Int = 30
        private const val FADE_START: Int = LIFE_TICKS - FADE_TICKS
        private const val AGE_TAG: String = "hexlove:angry_bee_age"
        private const val SUMMONER_TAG: String = "hexlove:angry_bee_summoner"

        fun createAttributes(): AttributeSupplier.Builder =
            Bee.m_21552_()
                .m_22268_(Attributes.f_22276_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22280_, 0.35)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0)

        /**
         * Points [bee] at [victim] and keeps it angry for its whole life span.
         */
        fun angerAt(bee: AngryBee, victim: LivingEntity, summoner: UUID) {
            // Anger time equals LIFE_TICKS, so the anger cannot lapse before the bee is removed.
            bee.rememberSummoner(summoner)
            bee.m_6710_(victim)
            bee.m_6925_(victim.m_20148_())
            bee.m_7870_(LIFE_TICKS)
        }
    }
}

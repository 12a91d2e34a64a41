package io.github.zallenex.hexlove.entity

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import java.util.UUID
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.animal.IronGolem
import net.minecraft.world.level.Level

/**
 * Short-lived mini iron golem summoned by a player. It attacks whatever its summoner
 * last hurt, ignores damage from the summoner and fades out after [LIFE_TICKS] ticks.
 */
class MiniIronGolem(type: EntityType<out MiniIronGolem>, level: Level) : IronGolem(type, level), SummonedByPlayer {

    /** Summoner; damage coming from them is ignored. */
    private var summonerId: UUID? = null

    /** Ticks lived; advanced in [m_8119_]. */
    private var localAge: Int = 0

    init {
        // Marks the golem as player-created.
        m_28887_(true)
    }

    /** Records the summoner so their damage is ignored and their victims are targeted. */
    fun rememberSummoner(uuid: UUID) {
        summonerId = uuid
    }

    fun getSummonerUuid(): UUID? = summonerId

    fun getAgeTicks(): Int = localAge

    /**
     * Render scale: [BASE_SCALE] until the last [FADE_TICKS] ticks, then eased down to zero.
     */
    fun currentScale(): Float {
        // Fade starts at age 394 (400 − 6); before that the scale stays at BASE_SCALE.
        if (localAge < LIFE_TICKS - FADE_TICKS) return BASE_SCALE
        val remaining = (LIFE_TICKS - localAge).coerceAtLeast(0).toFloat()
        // This is a fifth-power ease. At age 397, remaining is 3 and t is 0.5, so the scale is 0.5
        // × 0.03125 ≈ 0.0156. At age 400 it is 0.
        val t = (remaining / FADE_TICKS.toFloat()).coerceIn(0f, 1f)
        val q = t * t
        return BASE_SCALE * q * q * t
    }

    override fun m_8119_() {
        super.m_8119_()
        // The client copy only counts age for currentScale. Targeting, particles and removal run
        // on the server only.
        if (m_9236_().f_46443_) {
            localAge += 1
            return
        }
        // Age advances before the lifetime check, so the golem is removed on the very tick its age
        // reaches 400.
        localAge += 1
        syncTargetToSummoner()
        if (localAge >= LIFE_TICKS) {
            // The puff is emitted on the same tick as removal, at the golem's final position.
            emitDeathPuff()
            m_146870_()
            return
        }
        // Across ages 394–399 this fires only at 396 and 399.
        if (localAge >= LIFE_TICKS - FADE_TICKS && localAge % 3 == 0) {
            emitFadeSpark()
        }
    }

    private fun syncTargetToSummoner() {
        val owner = summonerId ?: return
        // If the summoner is not a player in this level, the current target is left unchanged.
        val ownerEntity = m_9236_().m_46003_(owner) ?: return
        val victim = ownerEntity.m_21214_()
        // The self check keeps the golem from targeting itself when it is the summoner's last
        // victim.
        if (victim != null && victim.m_6084_() && victim != this) {
            if (m_5448_() != victim) m_6710_(victim)
        } else if (m_5448_() != null && m_5448_()?.m_6084_() != true) {
            m_6710_(null)
        }
    }

    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        // Same summoner-immunity rule as MiniZombie — damage attributed to the owner,
        // directly or indirectly, is silently ignored; everything else lands normally.
        val attackerUuid = source.m_7639_()?.m_20148_() ?: source.m_7640_()?.m_20148_()
        // The causing entity takes precedence over the direct one, so damage from something the
        // summoner fired is ignored too. With no summoner recorded, nothing is ignored.
        if (attackerUuid != null && attackerUuid == summonerId) return false
        return super.m_6469_(source, amount)
    }

    /** No experience, no loot, no equipment drops. */
    override fun m_213860_(): Int = 0
    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {}
    override fun m_5907_() {}
    override fun m_6785_(distanceToClosestPlayer: Double): Boolean = true

    /** Plays a small burst while fading out — reuses [ConjureParticleOptions]. */
    private fun emitFadeSpark() {
        (m_9236_() as? ServerLevel)?.m_8767_(
            ConjureParticleOptions(0xC8CBD1),
            m_20185_(), m_20186_() + m_20206_() * 0.6, m_20189_(),
            3,
            m_20205_() * 0.4, m_20206_() * 0.35, m_20205_() * 0.4,
            0.02
        )
    }

    private fun emitDeathPuff() {
        (m_9236_() as? ServerLevel)?.m_8767_(
            ParticleTypes.f_123759_,
            m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(),
            16,
            0.4, 0.5, 0.4,
            0.05
        )
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128405_(AGE_TAG, localAge)
        summonerId?.let { tag.m_128362_(SUMMONER_TAG, it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // A missing age tag reads as 0, which gives a full new lifetime. Saved values are clamped
        // to 0..400.
        localAge = tag.m_128451_(AGE_TAG).coerceIn(0, LIFE_TICKS)
        // Without a saved summoner the field stays null, so immunity and targeting stay off.
        if (tag.m_128403_(SUMMONER_TAG)) {
            summonerId = tag.m_128342_(SUMMONER_TAG)
        }
    }

    companion object {
        /** 400 ticks = 20 seconds. */
        const val LIFE_TICKS: Int = 400

        /** Last 6 ticks fade. */
        const val FADE_TICKS: Int = 6

        /** Half-scale relative to vanilla iron golem. */
        const val BASE_SCALE: Float = 0.5f

        private const val AGE_TAG = "hexlove:mini_golem_age"
        private const val SUMMONER_TAG = "hexlove:mini_golem_summoner"

        fun createAttributes(): AttributeSupplier.Builder =
            IronGolem.m_21552_()
                .m_22268_(Attributes.f_22276_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22278_, 0.4)
                .m_22268_(Attributes.f_22281_, 2.0)
    }
}

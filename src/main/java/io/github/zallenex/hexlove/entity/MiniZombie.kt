package io.github.zallenex.hexlove.entity

import at.petrak.hexcasting.common.particles.ConjureParticleOptions
import java.util.UUID
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.DifficultyInstance
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.SpawnGroupData
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.monster.Zombie
import net.minecraft.world.level.Level
import net.minecraft.world.level.ServerLevelAccessor

/**
 * Short-lived baby zombie summoned by a player.
 *
 * - **Summoner-immune**: damage attributed to the summoner is cancelled ([m_6469_]).
 * - **Targeting**: each server tick the zombie targets whatever the summoner last hurt
 *   and drops a target that is no longer alive.
 * - **Lifecycle**: 120 ticks (6 seconds) total. The first 114 ticks are full-scale;
 *   the last 6 ticks ease the scale to 0 before the entity is removed.
 */
class MiniZombie(type: EntityType<out MiniZombie>, level: Level) :
    Zombie(type, level), SummonedByPlayer {

    /** Summoner; damage coming from them is ignored. */
    private var summonerId: UUID? = null

    /** Ticks lived; advanced in [m_8119_]. */
    private var localAge: Int = 0

    init {
        // Force baby form.
        m_6863_(true)
    }

    /** Records the summoner so their damage is ignored and their victims are targeted. */
    fun rememberSummoner(uuid: UUID) {
        summonerId = uuid
    }

    fun getSummonerUuid(): UUID? = summonerId

    fun getAgeTicks(): Int = localAge

    /**
     * Skips the vanilla spawn setup and keeps the baby form.
     */
    override fun m_6518_(
        level: ServerLevelAccessor,
        difficulty: DifficultyInstance,
        spawnType: MobSpawnType,
        spawnGroupData: SpawnGroupData?,
        tag: CompoundTag?
    ): SpawnGroupData? {
        // Super is not called, so no vanilla spawn setup runs, and the incoming group data is
        // passed back unchanged.
        m_6863_(true)
        return spawnGroupData
    }

    /**
     * Render scale: full size until the last [FADE_TICKS] ticks, then eased down to zero.
     */
    fun currentScale(): Float {
        // Fade starts at age 114 (120 − 6).
        if (localAge < LIFE_TICKS - FADE_TICKS) return 1f
        val remaining = (LIFE_TICKS - localAge).coerceAtLeast(0).toFloat()
        // At age 117, remaining is 3 and t is 0.5, so the scale is 0.5⁵ = 0.03125. At age 120 it
        // is 0.
        val t = (remaining / FADE_TICKS.toFloat()).coerceIn(0f, 1f)
        // Fifth-power ease so the shrink feels gentle, not abrupt.
        val q = t * t
        return q * q * t
    }

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) {
            // Client-side: count for the renderer's scale query but emit nothing of
            // its own.
            localAge += 1
            return
        }
        // Age advances before the lifetime check, so removal happens on the tick the age reaches
        // 120. Targeting is still synced on that last tick.
        localAge += 1
        syncTargetToSummoner()
        if (localAge >= LIFE_TICKS) {
            // The puff goes out before removal, on the same tick, at the zombie's last position.
            emitDeathPuff()
            m_146870_()
            return
        }
        // Across ages 114–119 this fires at 114 and 117, so the first spark coincides with the
        // start of the fade.
        if (localAge >= LIFE_TICKS - FADE_TICKS && localAge % 3 == 0) {
            emitFadeSpark()
        }
    }

    /**
     * Sets the target to whatever the summoner last hurt; vanilla goal selectors handle
     * the actual chase + melee. A target that is no longer alive is dropped.
     */
    private fun syncTargetToSummoner() {
        val owner = summonerId ?: return
        // An offline summoner, or one in another level, leaves the current target untouched.
        val ownerEntity = m_9236_().m_46003_(owner) ?: return
        val victim = ownerEntity.m_21214_()
        // The self check stops the zombie from chasing itself if the summoner last hurt it.
        if (victim != null && victim.m_6084_() && victim != this) {
            // The setter is called only when the victim differs from the current target.
            if (m_5448_() != victim) {
                m_6710_(victim)
            }
        } else if (m_5448_() != null && m_5448_()?.m_6084_() != true) {
            m_6710_(null)
        }
    }

    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        // Summoner cannot damage us at all — damage attributed to the cast owner,
        // directly or indirectly, is silently ignored. Everything else still lands
        // normally.
        val attackerUuid = source.m_7639_()?.m_20148_() ?: source.m_7640_()?.m_20148_()
        // The causing entity is checked before the direct one, so damage from something the
        // summoner fired is also cancelled. If no summoner was recorded, all damage lands.
        if (attackerUuid != null && attackerUuid == summonerId) return false
        return super.m_6469_(source, amount)
    }

    /** Not sun-sensitive and never converts under water. */
    override fun m_5884_(): Boolean = false

    override fun m_34330_(): Boolean = false

    /** No experience. */
    override fun m_213860_(): Int = 0

    /** No loot and no equipment drops. */
    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {}

    override fun m_5907_() {}

    override fun m_6785_(distanceToClosestPlayer: Double): Boolean = true

    /** Plays a small burst while fading out. */
    private fun emitFadeSpark() {
        (m_9236_() as? ServerLevel)?.m_8767_(
            ConjureParticleOptions(0x3A5A2C),
            m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(),
            2,
            m_20205_() * 0.3, m_20206_() * 0.3, m_20205_() * 0.3,
            0.02
        )
    }

    /** One small puff at death. */
    private fun emitDeathPuff() {
        (m_9236_() as? ServerLevel)?.m_8767_(
            ParticleTypes.f_123759_,
            m_20185_(), m_20186_() + m_20206_() * 0.4, m_20189_(),
            10,
            0.3, 0.4, 0.3,
            0.03
        )
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128405_(AGE_TAG, localAge)
        summonerId?.let { tag.m_128362_(SUMMONER_TAG, it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // A missing age tag reads as 0, restarting the full 120-tick life. Out-of-range values are
        // clamped to 0..120.
        localAge = tag.m_128451_(AGE_TAG).coerceIn(0, LIFE_TICKS)
        // Without a saved summoner the field stays null, which disables immunity and
        // summoner-driven targeting.
        if (tag.m_128403_(SUMMONER_TAG)) {
            summonerId = tag.m_128342_(SUMMONER_TAG)
        }
    }

    companion object {
        /** 120 ticks = 6 seconds. */
        const val LIFE_TICKS: Int = 120

        /** Last 6 ticks fade. */
        const val FADE_TICKS: Int = 6

        private const val AGE_TAG = "hexlove:mini_zombie_age"
        private const val SUMMONER_TAG = "hexlove:mini_zombie_summoner"

        fun createAttributes(): AttributeSupplier.Builder =
            Zombie.m_21552_()
                .m_22268_(Attributes.f_22276_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22278_, 0.2)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22287_, 0.0)
    }
}

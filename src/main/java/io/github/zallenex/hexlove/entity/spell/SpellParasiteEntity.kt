package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.spell.cast.SpellParasite
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level

/**
 * The spider deed's mark over a poisoned victim.
 *
 * A marker that follows its victim, is removed when the victim dies or is no longer marked, and
 * does nothing else server-side.
 */
class SpellParasiteEntity(
    type: EntityType<out SpellParasiteEntity>,
    level: Level,
) : Entity(type, level) {

    private var victimId: Int = -1
    private var remaining: Int = 0

    init {
        f_19794_ = true
    }

    fun attach(victim: LivingEntity, ticks: Int) {
        // Nothing here is synced or saved except the accessors, so victimId and remaining hold
        // only on the side that ticks.
        victimId = victim.m_19879_()
        remaining = ticks
        f_19804_.m_135381_(VICTIM_HEIGHT, victim.m_20206_())
        f_19804_.m_135381_(VICTIM_WIDTH, victim.m_20205_())
        f_19804_.m_135381_(LIFE_TICKS, ticks)
        // AGE restarts at 0 on every attach.
        f_19804_.m_135381_(AGE, 0)
        snapTo(victim)
    }

    /**
     * A fresh bite over a victim still marked: the clock is extended rather than minting a second
     * mark, and the synced life is reset to [ticks].
     */
    fun refresh(ticks: Int) {
        // This only lengthens the countdown: with 50 ticks left, refresh(30) keeps 50 while
        // LIFE_TICKS still becomes 30. AGE is not reset.
        if (ticks > remaining) remaining = ticks
        f_19804_.m_135381_(LIFE_TICKS, ticks)
    }

    val victimHeight: Float get() = f_19804_.m_135370_(VICTIM_HEIGHT)
    val victimWidth: Float get() = f_19804_.m_135370_(VICTIM_WIDTH)
    val lifeTicks: Int get() = f_19804_.m_135370_(LIFE_TICKS)
    /** The mark's age in server ticks, synced to the client. */
    val syncedAge: Int get() = f_19804_.m_135370_(AGE)

    override fun m_8097_() {
        f_19804_.m_135372_(VICTIM_HEIGHT, 1.8f)
        f_19804_.m_135372_(VICTIM_WIDTH, 0.6f)
        f_19804_.m_135372_(LIFE_TICKS, 80)
        f_19804_.m_135372_(AGE, 0)
    }

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) return

        // The count is taken before any victim check, so with ticks = 80 the mark goes on its 80th
        // tick even if the victim is still marked.
        remaining--
        if (remaining <= 0) {
            m_146870_()
            return
        }

        // A missing or dead victim removes the mark before isMarked is asked.
        val victim = m_9236_().m_6815_(victimId) as? LivingEntity
        if (victim == null || !victim.m_6084_()) {
            m_146870_()
            return
        }
        // The mark goes as soon as the victim is no longer marked.
        if (!SpellParasite.isMarked(victim)) {
            m_146870_()
            return
        }
        snapTo(victim)
        // AGE rises only on ticks that pass every check, so it counts ticks spent following the
        // victim.
        f_19804_.m_135381_(AGE, f_19804_.m_135370_(AGE) + 1)
    }

    private fun snapTo(victim: LivingEntity) {
        f_19804_.m_135381_(VICTIM_HEIGHT, victim.m_20206_())
        f_19804_.m_135381_(VICTIM_WIDTH, victim.m_20205_())
        m_6034_(victim.m_20185_(), victim.m_20186_() + victim.m_20206_(), victim.m_20189_())
    }

    override fun m_7380_(tag: CompoundTag) = Unit
    override fun m_7378_(tag: CompoundTag) = Unit

    /** Not persisted. */
    override fun m_142391_(): Boolean = false

    companion object {
        val VICTIM_HEIGHT: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellParasiteEntity::class.java, EntityDataSerializers.f_135029_)
        val VICTIM_WIDTH: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellParasiteEntity::class.java, EntityDataSerializers.f_135029_)
        val LIFE_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellParasiteEntity::class.java, EntityDataSerializers.f_135028_)
        val AGE: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellParasiteEntity::class.java, EntityDataSerializers.f_135028_)
    }
}

/*
 * Binds a short-lived marker to one living victim: attach stores the victim's id and a tick budget
 * and syncs the total, height and width, then each server tick counts the budget down and re-snaps
 * to the victim. The pin removes itself when the budget runs out or the victim is gone or fails
 * m_6084_. Other code reads the synced values through the getters, and the save and load hooks do
 * nothing.
 */
package io.github.zallenex.hexlove.entity.spell

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level

/**
 * The spider deed's pin, made visible around a pinned victim.
 *
 * The same mechanism as [SpellMarkEntity] and no more: it follows its victim per-tick, is removed
 * with it, and does nothing of its own server-side.
 */
class SpellPinEntity(
    type: EntityType<out SpellPinEntity>,
    level: Level,
) : Entity(type, level) {

    private var victimId: Int = -1
    /**
     * This is the server-side countdown, kept apart from the synced total that getRemainingTicks
     * compares with the entity's age.
     */
    private var lifeTicks: Int = 0

    init {
        f_19794_ = true
    }

    fun attach(victim: LivingEntity, ticks: Int) {
        victimId = victim.m_19879_()
        lifeTicks = ticks
        f_19804_.m_135381_(TOTAL_TICKS, ticks)
        f_19804_.m_135381_(VICTIM_HEIGHT, victim.m_20206_())
        f_19804_.m_135381_(VICTIM_WIDTH, victim.m_20205_())
        snapTo(victim)
    }

    override fun m_8097_() {
        f_19804_.m_135372_(TOTAL_TICKS, 40)
        f_19804_.m_135372_(VICTIM_HEIGHT, 1.8f)
        f_19804_.m_135372_(VICTIM_WIDTH, 0.6f)
    }

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) return

        // The budget drops before the check, so attach(victim, 40) follows for 39 ticks and
        // removes the pin on the 40th; a budget of 0 or less removes it on the first tick.
        lifeTicks--
        if (lifeTicks <= 0) {
            m_146870_()
            return
        }

        // The victim is looked up by id every tick, so a victim that is missing or fails m_6084_
        // ends the pin at once.
        val victim = m_9236_().m_6815_(victimId) as? LivingEntity
        if (victim == null || !victim.m_6084_()) {
            m_146870_()
            return
        }
        snapTo(victim)
    }

    private fun snapTo(victim: LivingEntity) {
        f_19804_.m_135381_(VICTIM_HEIGHT, victim.m_20206_())
        f_19804_.m_135381_(VICTIM_WIDTH, victim.m_20205_())
        // The mark adds the victim's height to the second coordinate, but this does not, so the
        // pin sits at the victim's own position.
        m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_())
    }

    /** Ticks left: the synced total minus this entity's age, never below zero. */
    fun getRemainingTicks(): Int = (getTotalTicks() - f_19797_).coerceAtLeast(0)
    fun getTotalTicks(): Int = f_19804_.m_135370_(TOTAL_TICKS)
    fun getVictimHeight(): Float = f_19804_.m_135370_(VICTIM_HEIGHT)
    fun getVictimWidth(): Float = f_19804_.m_135370_(VICTIM_WIDTH)

    override fun m_7380_(tag: CompoundTag) = Unit
    override fun m_7378_(tag: CompoundTag) = Unit

    /** Not persisted. */
    override fun m_142391_(): Boolean = false

    companion object {
        val TOTAL_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellPinEntity::class.java, EntityDataSerializers.f_135028_)
        val VICTIM_HEIGHT: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellPinEntity::class.java, EntityDataSerializers.f_135029_)
        val VICTIM_WIDTH: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellPinEntity::class.java, EntityDataSerializers.f_135029_)
    }
}

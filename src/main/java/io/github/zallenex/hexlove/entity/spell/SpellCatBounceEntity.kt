/*
 * Moves a spell entity along an arc between two points. The endpoints, peak height and duration
 * are kept in the entity's synced data rather than in fields, so every side reads the same flight.
 * A caller sets the flight with initFlight; until then the defaults put both ends at the origin
 * with a 0.6 peak over 10 ticks. Each tick advances localAge and places the entity at
 * posAt(localAge), and on the server the entity removes itself once the age reaches the duration.
 */
package io.github.zallenex.hexlove.entity.spell

import net.minecraft.nbt.CompoundTag
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * Spell entity that flies along a parabolic arc from a start point to an end point. The flight
 * duration/arc are synced entity data set once by [initFlight], and position is just recomputed
 * each tick from `localAge`; the entity removes itself on the server once the flight ends.
 */
class SpellCatBounceEntity(type: EntityType<out SpellCatBounceEntity>, level: Level) : AbstractSpellEntity(type, level) {
    /**
     * Not written to the tag, so every new instance starts counting from 0.
     */
    private var localAge = 0

    companion object {
        /**
         * Coordinates use a float serializer, so initFlight narrows the Vec3 doubles and large
         * positions lose precision.
         */
        val START_X = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val START_Y = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val START_Z = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val END_X = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Y = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Z = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val PEAK = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135029_)
        val DURATION = SynchedEntityData.m_135353_(SpellCatBounceEntity::class.java, EntityDataSerializers.f_135028_)
    }

    override fun m_8097_() {
        super.m_8097_()
        f_19804_.m_135372_(START_X, 0f)
        f_19804_.m_135372_(START_Y, 0f)
        f_19804_.m_135372_(START_Z, 0f)
        f_19804_.m_135372_(END_X, 0f)
        f_19804_.m_135372_(END_Y, 0f)
        f_19804_.m_135372_(END_Z, 0f)
        f_19804_.m_135372_(PEAK, 0.6f)
        f_19804_.m_135372_(DURATION, 10)
    }

    /**
     * Sets all eight synced values and moves the entity to start, so it sits at the arc's t = 0
     * point before the first tick advances it.
     */
    fun initFlight(start: Vec3, end: Vec3, peakHeight: Double, durationTicks: Int) {
        f_19804_.m_135381_(START_X, start.f_82479_.toFloat())
        f_19804_.m_135381_(START_Y, start.f_82480_.toFloat())
        f_19804_.m_135381_(START_Z, start.f_82481_.toFloat())
        f_19804_.m_135381_(END_X, end.f_82479_.toFloat())
        f_19804_.m_135381_(END_Y, end.f_82480_.toFloat())
        f_19804_.m_135381_(END_Z, end.f_82481_.toFloat())
        f_19804_.m_135381_(PEAK, peakHeight.toFloat())
        f_19804_.m_135381_(DURATION, durationTicks)
        m_6034_(start.f_82479_, start.f_82480_, start.f_82481_)
    }

    val startVec: Vec3 get() = Vec3(f_19804_.m_135370_(START_X).toDouble(), f_19804_.m_135370_(START_Y).toDouble(), f_19804_.m_135370_(START_Z).toDouble())
    val endVec: Vec3 get() = Vec3(f_19804_.m_135370_(END_X).toDouble(), f_19804_.m_135370_(END_Y).toDouble(), f_19804_.m_135370_(END_Z).toDouble())
    val peakHeight: Float get() = f_19804_.m_135370_(PEAK)
    /**
     * Clamped to at least 1 so posAt never divides by zero; a stored 0 or negative duration
     * behaves as a one-tick flight.
     */
    val flightDuration: Int get() = f_19804_.m_135370_(DURATION).coerceAtLeast(1)

    /**
     * Ages past the duration clamp t to 1 and stay at end. Example: start (0,0,0), end (10,0,0),
     * peak 0.6, duration 10, age 5 gives t = 0.5, lerp (5,0,0) and bulge 4 * 0.6 * 0.25 = 0.6, so
     * the result is (5,0.6,0).
     */
    fun posAt(age: Float): Vec3 {
        val t = (age / flightDuration).coerceIn(0f, 1f)
        val start = startVec
        val end = endVec
        val lerpX = start.f_82479_ + (end.f_82479_ - start.f_82479_) * t
        val lerpY = start.f_82480_ + (end.f_82480_ - start.f_82480_) * t
        val lerpZ = start.f_82481_ + (end.f_82481_ - start.f_82481_) * t
        // Parabolic arc: linear in t, plus a symmetric "hill" peaking at t = 0.5.
        val bulge = 4.0 * peakHeight * t * (1 - t)
        return Vec3(lerpX, lerpY + bulge, lerpZ)
    }

    override fun m_8119_() {
        super.m_8119_()
        localAge++
        val p = posAt(localAge.toFloat())
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_)
        // With the default duration of 10, removal happens on the tenth tick, when t = 1 and the
        // entity sits exactly at end with no bulge.
        if (localAge >= flightDuration && m_9236_() is ServerLevel) {
            m_146870_()
        }
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        // Start/end/peak/duration live in synced entity data, not here — see initFlight().
    }

    override fun m_142391_(): Boolean = false

    /**
     * The argument is compared against 4096 (64 squared), so it is treated as a squared distance.
     */
    override fun m_6783_(distance: Double): Boolean = distance < 64.0 * 64.0
}

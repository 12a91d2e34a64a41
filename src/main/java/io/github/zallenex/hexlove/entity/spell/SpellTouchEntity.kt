/*
 * Shows a short-lived spark from a muzzle position to where a spell ended. Spawning code calls
 * initTouch after construction to place the entity and write the end point, hit flag and caster id
 * into synced data, which clients read back through the synced getters. Only the server counts
 * age, so clients never discard the spark themselves.
 */
package io.github.zallenex.hexlove.entity.spell

import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

/**
 * A brief spark from the muzzle to where a touch-style spell ended.
 * The server discards it after [TTL_TICKS] ticks; the end point, hit flag
 * and caster id are synced to the client.
 */
class SpellTouchEntity(
    type: EntityType<out SpellTouchEntity>,
    level: Level
) : AbstractSpellEntity(type, level) {

    /**
     * Server-side tick counter; it is not in synced data, so on clients it stays at zero.
     */
    private var localAge: Int = 0

    override fun m_8097_() {
        super.m_8097_()
        // These defaults hold until initTouch runs: end point at the origin, no hit, and caster id
        // -1 for none.
        f_19804_.m_135372_(END_X, 0f)
        f_19804_.m_135372_(END_Y, 0f)
        f_19804_.m_135372_(END_Z, 0f)
        f_19804_.m_135372_(HIT, false)
        f_19804_.m_135372_(CASTER_ID, -1)
    }

    /** Post-spawn init: places the entity at the muzzle and syncs the end point. */
    fun initTouch(caster: Entity?, muzzle: Vec3, endPoint: Vec3, hit: Boolean) {
        this.m_146884_(muzzle)
        // Coordinates are narrowed to Float to match the synced accessors, so precision drops at
        // large coordinates.
        f_19804_.m_135381_(END_X, endPoint.f_82479_.toFloat())
        f_19804_.m_135381_(END_Y, endPoint.f_82480_.toFloat())
        f_19804_.m_135381_(END_Z, endPoint.f_82481_.toFloat())
        f_19804_.m_135381_(HIT, hit)
        // A null caster is stored as -1, the same as the default.
        f_19804_.m_135381_(CASTER_ID, caster?.m_19879_() ?: -1)
    }

    override fun m_8119_() {
        super.m_8119_()
        // Clients return here, so the lifetime advances only on the server.
        if (m_9236_().f_46443_) return
        // With TTL_TICKS at 20, the 20th server tick brings localAge to 20 and discards the spark,
        // about one second at the normal tick rate.
        localAge++
        if (localAge >= TTL_TICKS) {
            m_146870_()
        }
    }

    /** World-space end of the spark. */
    val syncedEnd: Vec3
        get() = Vec3(
            f_19804_.m_135370_(END_X).toDouble(),
            f_19804_.m_135370_(END_Y).toDouble(),
            f_19804_.m_135370_(END_Z).toDouble()
        )

    val syncedHit: Boolean get() = f_19804_.m_135370_(HIT)
    val syncedCasterId: Int get() = f_19804_.m_135370_(CASTER_ID)

    companion object {
        const val TTL_TICKS: Int = 20

        val END_X: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellTouchEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Y: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellTouchEntity::class.java, EntityDataSerializers.f_135029_)
        val END_Z: EntityDataAccessor<Float> =
            SynchedEntityData.m_135353_(SpellTouchEntity::class.java, EntityDataSerializers.f_135029_)
        val HIT: EntityDataAccessor<Boolean> =
            SynchedEntityData.m_135353_(SpellTouchEntity::class.java, EntityDataSerializers.f_135035_)
        val CASTER_ID: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(SpellTouchEntity::class.java, EntityDataSerializers.f_135028_)
    }
}

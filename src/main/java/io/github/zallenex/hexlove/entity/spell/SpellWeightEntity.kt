/*
 * A marker entity that sits on top of a living victim's head for a set number of ticks and syncs a
 * stack count, the victim's height and the starting lifetime to clients. The server calls attach
 * once to bind the victim and start the timer, may call refresh to restart it, and tick then
 * counts down each server tick while following the victim. The entity removes itself when the
 * timer runs out or the victim can no longer be found alive, and it is never saved.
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

class SpellWeightEntity(type: EntityType<out SpellWeightEntity>, level: Level) : Entity(type, level) {
    init {
        noPhysics = true
    }

    /**
     * Server-side only and not synced; clients learn nothing about the victim except its height
     * through VICTIM_HEIGHT.
     */
    private var victimId: Int = -1
    /**
     * Server countdown. LIFE_TICKS keeps the starting value, not this running one.
     */
    private var remaining: Int = 0

    fun attach(victim: LivingEntity, ticks: Int, stacks: Int) {
        victimId = victim.id
        remaining = ticks
        // Stacks are clamped to 1..5 before the byte cast, so 7 is stored as 5 and 0 as 1.
        entityData.set(STACKS, stacks.coerceIn(1, 5).toByte())
        entityData.set(LIFE_TICKS, ticks)
        snapTo(victim)
    }

    /**
     * Restarts the timer and updates stacks for the already attached victim; the victim and the
     * position are left unchanged.
     */
    fun refresh(ticks: Int, stacks: Int) {
        remaining = ticks
        entityData.set(STACKS, stacks.coerceIn(1, 5).toByte())
        entityData.set(LIFE_TICKS, ticks)
    }

    /**
     * Clamped again on read, so callers always get a value from 1 to 5.
     */
    fun getStacks(): Int = entityData.get(STACKS).toInt().coerceIn(1, 5)

    fun getVictimHeight(): Float = entityData.get(VICTIM_HEIGHT)

    fun getLifeTicks(): Int = entityData.get(LIFE_TICKS)

    override fun defineSynchedData() {
        entityData.define(STACKS, 1.toByte())
        entityData.define(VICTIM_HEIGHT, 1.8f)
        // Defaults that clients see until attach or refresh overwrites them.
        entityData.define(LIFE_TICKS, 160)
    }

    override fun tick() {
        super.tick()
        if (level().isClientSide) return
        // The decrement comes before the check, so attach with 1 tick discards on the first server
        // tick, and 0 or a negative value does too.
        remaining--
        if (remaining <= 0) {
            discard()
            return
        }
        // The victim is looked up by id on every tick rather than held as a reference. A missing
        // entity, a non-living one or a dead one ends this entity.
        val victim = level().getEntity(victimId) as? LivingEntity
        if (victim == null || !victim.isAlive) {
            discard()
            return
        }
        snapTo(victim)
    }

    // Keeps the entity positioned on top of the victim's head
    private fun snapTo(victim: LivingEntity) {
        // Height is rewritten on each snap so clients follow changes in the victim's size.
        entityData.set(VICTIM_HEIGHT, victim.bbHeight)
        setPos(victim.x, victim.y + victim.bbHeight, victim.z)
    }

    override fun readAdditionalSaveData(tag: CompoundTag) = Unit

    override fun addAdditionalSaveData(tag: CompoundTag) = Unit

    // Transient entity: never written to disk
    override fun shouldBeSaved(): Boolean = false

    companion object {
        val STACKS: EntityDataAccessor<Byte> =
            SynchedEntityData.defineId(SpellWeightEntity::class.java, EntityDataSerializers.BYTE)
        val VICTIM_HEIGHT: EntityDataAccessor<Float> =
            SynchedEntityData.defineId(SpellWeightEntity::class.java, EntityDataSerializers.FLOAT)
        val LIFE_TICKS: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(SpellWeightEntity::class.java, EntityDataSerializers.INT)
    }
}

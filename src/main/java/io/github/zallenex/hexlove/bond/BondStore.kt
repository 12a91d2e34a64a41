/*
 * Reads and changes the love-side bonds held in BondData and keeps the mob's behaviours in step.
 * Every setter stores the state, registers the mob with BehaviorTracker and installs the matching
 * behaviour through BehaviorController. Readers go through data, which returns null for entities
 * without bonds, so reading never allocates storage, while setters allocate through getBonds.
 * expire asks BondExpiry which timed states are past, nulls them and removes their behaviours, and
 * restoreBehavior reinstalls the behaviour of every held bond, including the non-love ones.
 */
package io.github.zallenex.hexlove.bond

import io.github.zallenex.hexlove.behavior.BehaviorController
import io.github.zallenex.hexlove.behavior.BehaviorKind
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.behavior.BondExpiry
import io.github.zallenex.hexlove.behavior.ExpiredState
import io.github.zallenex.hexlove.networking.BondSync
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob

/** Reads and writes the love-side bonds (love, jealousy, heartbreak, siren, pheromone, phantom ideal). */
object BondStore {
    /**
     * Null both when the entity has no bond storage and when it holds no love bond.
     */
    fun love(entity: Entity): LoveBond? = data(entity)?.love

    fun jealousy(entity: Entity): JealousyState? = data(entity)?.jealousy

    fun heartbreak(entity: Entity): HeartbreakState? = data(entity)?.heartbreak

    fun siren(entity: Entity): SirenState? = data(entity)?.siren

    fun isHeartbroken(entity: Entity): Boolean = heartbreak(entity) != null

    /**
     * getBonds allocates storage if the mob had none, unlike the readers above.
     */
    fun setLove(mob: Mob, bond: LoveBond) {
        getBonds(mob).love = bond
        BehaviorTracker.track(mob)
        BehaviorController.applyLove(mob, bond)
    }

    fun setSiren(entity: Entity, state: SirenState) {
        getBonds(entity).siren = state
        // A player learns of the call at once, for its view lock.
        if (entity is ServerPlayer) BondSync.sync(entity)
        // Only mobs get a behaviour; any other entity just holds the state.
        if (entity !is Mob) return
        BehaviorTracker.track(entity)
        BehaviorController.applySiren(entity, state.caller)
    }

    fun setPhantomIdeal(mob: Mob, state: PhantomIdealState) {
        getBonds(mob).phantomIdeal = state
        BehaviorTracker.track(mob)
        BehaviorController.applyPhantomIdeal(mob, state.ideal)
    }

    /** Drops every love-side bond of [mob] and its behaviour; [reason] says why. */
    fun clearAll(mob: Mob, reason: ClearReason) {
        // A mob with no bond data has nothing to clear, so no behaviour is removed either.
        val bonds = data(mob) ?: return
        bonds.love = null
        bonds.jealousy = null
        bonds.heartbreak = null
        bonds.siren = null
        bonds.pheromone = null
        bonds.phantomIdeal = null
        // LOVE_SIDE also covers COURTSHIP and ADVANCE, which have no BondData field but are
        // removed together with the love behaviours.
        LOVE_SIDE.forEach { BehaviorController.remove(mob, it) }
    }

    /** Drops the timed bonds of [entity] that have expired by [now], with their behaviour; true when any did. */
    fun expire(entity: Entity, now: Long): Boolean {
        val bonds = data(entity) ?: return false
        val expired = BondExpiry.expired(bonds, now)
        for (state in expired) {
            when (state) {
                ExpiredState.LOVE -> bonds.love = null
                ExpiredState.JEALOUSY -> bonds.jealousy = null
                ExpiredState.HEARTBREAK -> bonds.heartbreak = null
                ExpiredState.SIREN -> bonds.siren = null
                ExpiredState.PHEROMONE -> bonds.pheromone = null
                ExpiredState.PHANTOM_IDEAL -> bonds.phantomIdeal = null
            }
            // Heartbreak has no behaviour; every other state shares its name with its kind.
            if (state != ExpiredState.HEARTBREAK && entity is Mob) BehaviorController.remove(entity, BehaviorKind.valueOf(state.name))
        }
        // False when nothing expired, including for entities with no bond data.
        return expired.isNotEmpty()
    }

    /** Installs the behaviour of every bond [mob] holds, as after loading or conversion. */
    fun restoreBehavior(mob: Mob) {
        val bonds = data(mob) ?: return
        BehaviorTracker.track(mob)
        // Non-love bonds are restored here too; a charmed crisis keeps its state but gets no
        // crisis behaviour.
        bonds.hollow?.let { BehaviorController.applyHollow(mob) }
        bonds.trance?.let { BehaviorController.applyTrance(mob, it) }
        bonds.graft?.let { BehaviorController.applyGraft(mob, it, it.ownerId) }
        bonds.crisis?.let { if (!it.charmed) BehaviorController.applyCrisis(mob) }
        bonds.love?.let { BehaviorController.applyLove(mob, it) }
        bonds.jealousy?.let { BehaviorController.applyJealousy(mob, it.target) }
        bonds.siren?.let { BehaviorController.applySiren(mob, it.caller) }
        bonds.phantomIdeal?.let { BehaviorController.applyPhantomIdeal(mob, it.ideal) }
    }

    private val LOVE_SIDE = listOf(BehaviorKind.LOVE, BehaviorKind.JEALOUSY, BehaviorKind.SIREN, BehaviorKind.PHEROMONE,
        BehaviorKind.PHANTOM_IDEAL, BehaviorKind.COURTSHIP, BehaviorKind.ADVANCE)

    /**
     * Entities that are not BondHolder read as null, and hexloveHasBonds is checked first so
     * reading never allocates.
     */
    private fun data(entity: Entity): BondData? =
        (entity as? BondHolder)?.takeIf { it.hexloveHasBonds() }?.hexloveBonds()
}

/*
 * Keeps per-entity bond states (trance, hollow, graft, crisis and the thread scar) and keeps mob
 * behaviors and client sync in step with them. Readers go through data, which yields null for an
 * entity without bonds, so they return null or false. Setters write the state, register the mob
 * with BehaviorTracker and apply the matching BehaviorController behavior, and trance and hollow
 * changes are also pushed through their sync objects. Clearing methods return early when there are
 * no bonds or the state is absent, so repeated calls do nothing. Snapping a trance sets the scar,
 * which blocks later trances unless the mob is hollow.
 */
package io.github.zallenex.hexlove.bond

import io.github.zallenex.hexlove.behavior.BehaviorController
import io.github.zallenex.hexlove.behavior.BehaviorKind
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.networking.HollowSync
import io.github.zallenex.hexlove.networking.TranceTetherSync
import io.github.zallenex.hexlove.soul.DeliriumTicker
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import java.util.UUID

/** Reads and mutates server-side bonds. */
object ThreadStore {
    fun trance(entity: Entity): TranceState? = data(entity)?.trance

    fun hollow(entity: Entity): HollowState? = data(entity)?.hollow

    fun graft(entity: Entity): GraftState? = data(entity)?.graft

    fun isScarred(entity: Entity): Boolean = data(entity)?.threadScarred == true

    fun crisis(entity: Entity): CrisisState? = data(entity)?.crisis

    fun aiSuppressed(entity: Entity): Boolean {
        val data = data(entity) ?: return false
        // A charmed crisis no longer suppresses AI; an uncharmed one, a hollow or a trance does.
        return data.hollow != null || data.trance != null || (data.crisis != null && !data.crisis!!.charmed)
    }

    /**
     * Returns null both for entities that are not a BondHolder and for holders reporting no bonds,
     * so readers never touch empty bond data.
     */
    private fun data(entity: Entity): BondData? {
        val holder = entity as? BondHolder ?: return null
        if (!holder.hexloveHasBonds()) return null
        return holder.hexloveBonds()
    }

    /**
     * Apply [state] unless the mob is already in a trance, or is thread-scarred and not hollow.
     *
     * @return true when the trance was applied
     */
    fun setTrance(mob: Mob, state: TranceState): Boolean {
        val bonds = getBonds(mob)
        // An existing trance is never overwritten; for example, a scarred mob with hollow set
        // still passes the next check, but one without hollow is refused.
        if (bonds.trance != null) return false
        if (bonds.threadScarred && bonds.hollow == null) return false
        bonds.trance = state
        BehaviorTracker.track(mob)
        BehaviorController.applyTrance(mob, state)
        TranceTetherSync.sync(mob, state)
        return true
    }

    /**
     * Move an existing trance to a new holder and anchor without [setTrance]'s guards.
     *
     * @return true when there was a trance to move
     */
    fun retether(mob: Mob, holder: UUID?, anchor: BlockPos?, now: Long): Boolean {
        val bonds = data(mob) ?: return false
        val current = bonds.trance ?: return false
        // since is reset to now, so the move counts as a fresh trance start while other fields are
        // kept.
        val updated = current.copy(holder = holder, anchor = anchor, since = now)
        bonds.trance = updated
        BehaviorController.applyTrance(mob, updated)
        TranceTetherSync.sync(mob, updated)
        return true
    }

    /**
     * Drop the trance without scarring the mob. Reapplies hollow behavior if the mob is hollow.
     */
    fun clearTranceSoftly(mob: Mob) {
        val bonds = data(mob) ?: return
        if (bonds.trance == null) return
        bonds.trance = null
        BehaviorController.remove(mob, BehaviorKind.TRANCE)
        // Removing the trance behavior could leave a hollow mob without its hollow behavior, so it
        // is applied again.
        if (bonds.hollow != null) BehaviorController.applyHollow(mob)
        TranceTetherSync.clear(mob)
    }

    /**
     * Break a trance, scarring the mob.
     *
     * @return the state that was bound, or null when nothing was bound
     */
    fun snap(mob: Mob): TranceState? {
        val bonds = data(mob) ?: return null
        val previous = bonds.trance ?: return null
        bonds.trance = null
        // The scar makes later setTrance calls fail unless the mob is hollow.
        bonds.threadScarred = true
        BehaviorController.remove(mob, BehaviorKind.TRANCE)
        if (bonds.hollow != null) BehaviorController.applyHollow(mob)
        TranceTetherSync.clear(mob)
        return previous
    }

    fun setHollow(mob: Mob, state: HollowState) {
        val bonds = getBonds(mob)
        bonds.hollow = state
        mob.m_20225_(true)
        HollowSync.sync(mob, true)
        BehaviorTracker.track(mob)
        BehaviorController.applyHollow(mob)
    }

    fun clearHollow(mob: Mob) {
        val bonds = data(mob) ?: return
        if (bonds.hollow == null) return
        bonds.hollow = null
        mob.m_20225_(false)
        HollowSync.sync(mob, false)
        BehaviorController.remove(mob, BehaviorKind.HOLLOW)
    }

    /**
     * Graft a mob. A non-null [ownerId] replaces the owner stored in [state].
     */
    fun setGraft(mob: Mob, state: GraftState, ownerId: UUID? = null) {
        val bonds = getBonds(mob)
        val effective = if (ownerId != null) state.copy(ownerId = ownerId) else state
        bonds.graft = effective
        // Grafting ends the hollow state and sends the matching false sync, and delirium tracking
        // is forgotten.
        bonds.hollow = null
        mob.m_20225_(false)
        HollowSync.sync(mob, false)
        DeliriumTicker.forget(mob)
        BehaviorTracker.track(mob)
        BehaviorController.applyGraft(mob, effective, effective.ownerId)
    }

    fun clearGraft(mob: Mob) {
        val bonds = data(mob) ?: return
        if (bonds.graft == null) return
        bonds.graft = null
        DeliriumTicker.forget(mob)
        BehaviorController.remove(mob, BehaviorKind.GRAFT)
        // Delirium behavior is removed together with the graft behavior.
        BehaviorController.remove(mob, BehaviorKind.DELIRIUM)
    }

    fun setCrisis(mob: Mob, state: CrisisState) {
        val bonds = getBonds(mob)
        bonds.crisis = state
        BehaviorTracker.track(mob)
        // A crisis stored already charmed gets no crisis behavior.
        if (!state.charmed) BehaviorController.applyCrisis(mob)
    }

    /** Sets the crisis's next speech time to [at]. */
    fun rescheduleSpeech(mob: Mob, at: Long) {
        val bonds = data(mob) ?: return
        val crisis = bonds.crisis ?: return
        bonds.crisis = crisis.copy(nextSpeechAt = at)
    }

    fun charmCrisis(mob: Mob, by: UUID) {
        val bonds = data(mob) ?: return
        val crisis = bonds.crisis ?: return
        // The charm is recorded on a copy, so the speech time and other fields are kept while the
        // crisis behavior is dropped.
        bonds.crisis = crisis.copy(charmed = true, charmedBy = by)
        BehaviorController.remove(mob, BehaviorKind.CRISIS)
    }

    fun clearCrisis(mob: Mob) {
        val bonds = data(mob) ?: return
        if (bonds.crisis == null) return
        bonds.crisis = null
        BehaviorController.remove(mob, BehaviorKind.CRISIS)
    }
}

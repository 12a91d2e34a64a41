/*
 * Holds each server player's active harpoon pull, either toward a fixed point or toward a living
 * victim, and advances it on every tick call. A start call first cancels the caster's other pull
 * kind and its rope, so a caster has at most one pull at a time. tick ends a pull and clears its
 * rope when the pull expires, its level or victim can't be found, someone dies, or the pull
 * reports arrival. Otherwise it hands the pull to HarpoonPull.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import java.util.WeakHashMap

object HarpoonTracker {

    /**
     * A pull toward a fixed point, recorded with the level it was cast in.
     */
    private data class SoloState(
        val anchor: Vec3,
        val levelKey: ResourceKey<Level>,
        /** Game time past which the pull lapses. */
        val expireAtGameTime: Long,
    )

    /**
     * Mutual harpoon state: the caster is reeled toward [victimId]. The victim is stored by entity id and
     * re-resolved each tick so the pull and its rope track the victim as they move instead of
     * dragging toward the position they had when the spell was cast.
     */
    private data class MutualState(
        val victimId: Int,
        val levelKey: ResourceKey<Level>,
        val expireAtGameTime: Long,
    )

    /**
     * Weak keys let a player object that is no longer referenced elsewhere drop out without an
     * explicit clear.
     */
    private val pulls = WeakHashMap<ServerPlayer, SoloState>()
    private val mutualPulls = WeakHashMap<ServerPlayer, MutualState>()

    fun start(caster: ServerPlayer, anchor: Vec3, durationTicks: Int) {
        val level = caster.level() as? ServerLevel ?: return
        mutualPulls.remove(caster)
        HarpoonRopes.clear(caster)
        val key = level.dimension()
        /**
         * For example, a cast at game time 1000 with a duration of 40 stores 1040. tick drops the
         * pull once the level's time reaches 1040.
         */
        pulls[caster] = SoloState(anchor, key, level.gameTime + durationTicks)
        playLaunchSound(level, anchor)
    }

    fun startMutual(caster: ServerPlayer, victim: LivingEntity, durationTicks: Int) {
        val level = caster.level() as? ServerLevel ?: return
        pulls.remove(caster)
        HarpoonRopes.clear(caster)
        val victimId = victim.id
        val key = level.dimension()
        mutualPulls[caster] = MutualState(victimId, key, level.gameTime + durationTicks)
        // The launch sound plays at the victim's mid-height, the same point the rope aims at.
        val anchor = victim.position().add(0.0, victim.bbHeight * 0.5, 0.0)
        playLaunchSound(level, anchor)
    }

    private fun playLaunchSound(level: ServerLevel, at: Vec3) {
        level.playSound(
            null, at.x, at.y, at.z,
            HexloveSounds.SPIDER_ROPE_LAUNCH.value,
            SoundSource.PLAYERS, 0.7f, 1.0f
        )
    }

    fun tick(server: MinecraftServer) {
        if (pulls.isNotEmpty()) {
            // Entries are removed through the iterator, so removal during the loop doesn't break
            // iteration. Every removal also clears the caster's rope.
            val iter = pulls.entries.iterator()
            while (iter.hasNext()) {
                val (player, state) = iter.next()
                val level = server.getLevel(state.levelKey)
                if (level == null || !player.isAlive || level.gameTime >= state.expireAtGameTime) {
                    iter.remove()
                    HarpoonRopes.clear(player)
                    continue
                }
                // applyTick returns false once the caster is within arrival distance, which ends
                // the pull.
                if (!HarpoonPull.applyTick(player, level, state.anchor)) {
                    iter.remove()
                    HarpoonRopes.clear(player)
                }
            }
        }
        if (mutualPulls.isNotEmpty()) {
            val iter = mutualPulls.entries.iterator()
            while (iter.hasNext()) {
                val (caster, state) = iter.next()
                val level = server.getLevel(state.levelKey)
                // The victim is looked up by id in the stored level. If it has left that level or
                // was unloaded, the lookup gives null and the pull ends.
                val victim = level?.getEntity(state.victimId) as? LivingEntity
                if (level == null || victim == null || !caster.isAlive || !victim.isAlive
                    || level.gameTime >= state.expireAtGameTime
                ) {
                    iter.remove()
                    HarpoonRopes.clear(caster)
                    continue
                }
                if (!HarpoonPull.applyMutualTick(caster, victim, level)) {
                    iter.remove()
                    HarpoonRopes.clear(caster)
                }
            }
        }
    }

    /**
     * Drops all pulls and snaps every tracked rope, including ropes set by callers other than this
     * object.
     */
    fun clear() {
        pulls.clear()
        mutualPulls.clear()
        HarpoonRopes.clearAll()
    }
}

/*
 * Each call walks the level's BehaviorTracker snapshot and, for every mob ThreadStore reports as
 * hollow, enforces persistence, silence, no breeding and no target or attacker, plus a staggered
 * HollowSync. It counts hollows in the same pass; when enough exist it reuses the snapshot in
 * awardHerdChallenge to grant advancements.
 */
package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.behavior.BehaviorTracker
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.networking.HollowSync
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.animal.Animal

/** Keeps hollow mobs persistent, silent, unable to breed and without targets. */
object HollowTicker {

    private const val HERD_SIZE = 5
    private const val HERD_RADIUS_SQR = 64.0 // within 8 blocks
    private const val HEARTBEAT_INTERVAL = 20L

    fun tick(level: ServerLevel) {
        val all = BehaviorTracker.snapshot(level)
        var hollowCount = 0

        for (entity in all) {
            val mob = entity as? Mob ?: continue
            if (ThreadStore.hollow(mob) == null) continue
            hollowCount++

            if (!mob.isPersistenceRequired) mob.setPersistenceRequired()

            // Hollows make no sound.
            if (!mob.isSilent) mob.isSilent = true

            // Adding the mob id staggers syncs across ticks, e.g. id 7 syncs when gameTime is 13,
            // 33, 53.
            if ((level.gameTime + mob.id) % HEARTBEAT_INTERVAL == 0L) {
                HollowSync.sync(mob, true)
            }

            // No breeding: love mode is cleared and babies stay babies.
            if (mob is Animal) {
                // Adults keep their age; a negative (baby) age is reset to the same large negative
                // value on every call, so it never counts up to adulthood.
                mob.age = if (mob.age >= 0) mob.age.coerceAtLeast(0) else -1073741823
                mob.inLoveTime = 0
            }

            // Drop any target and any grudge.
            mob.setTarget(null)
            mob.lastHurtByMob = null
        }

        // The level-wide count is a cheap gate before the per-player distance checks.
        if (hollowCount >= HERD_SIZE && level.gameTime % 20 == 0L) {
            awardHerdChallenge(level, all)
        }
    }

    private fun awardHerdChallenge(level: ServerLevel, all: List<Entity>) {
        val hollows = all.filter { it is Mob && ThreadStore.hollow(it) != null }
        for (player in level.players()) {
            // Squared distances avoid a square root; a hollow exactly 8 blocks away still counts.
            val nearby = hollows.count { it.position().distanceToSqr(player.position()) <= HERD_RADIUS_SQR }
            if (nearby >= HERD_SIZE) {
                HexloveAdvancements.grant(player, "hollow_herd")
            }
        }
    }
}

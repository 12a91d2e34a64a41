/*
 * Looks advancements up by path in the mod namespace on the player's server and awards them,
 * either whole, one criterion at a time, or to every player near a point; it also reports whether
 * one is done.
 */
package io.github.zallenex.hexlove.advancement

import io.github.zallenex.hexlove.Hexlove
import net.minecraft.advancements.Advancement
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3

/** Awards `hexlove:` advancements by path, to one player or to every player near a point. */
object HexloveAdvancements {

    /** Players this close to a [grantNearby] point share in it. */
    private const val NEARBY_RADIUS = 16.0

    /** Grants every criterion still missing, completing the advancement. An unknown id grants nothing. */
    fun grant(player: ServerPlayer, id: String) {
        val advancement = find(player, id) ?: return
        val progress = player.advancements.getOrStartProgress(advancement)
        // An advancement that is already done has no remaining criteria, so granting it again
        // awards nothing.
        for (criterion in progress.remainingCriteria.toList()) player.advancements.award(advancement, criterion)
    }

    /** Grants one criterion of a multi-part advancement. */
    fun grantCriterion(player: ServerPlayer, advancementId: String, criterion: String) {
        val advancement = find(player, advancementId) ?: return
        player.advancements.award(advancement, criterion)
    }

    fun grantNearby(level: ServerLevel, at: Vec3, id: String) {
        for (player in level.players()) {
            // Compares squared distances, so the 16-block radius becomes 256 and no square root is
            // taken.
            if (player.position().distanceToSqr(at) <= NEARBY_RADIUS * NEARBY_RADIUS) grant(player, id)
        }
    }

    fun has(player: ServerPlayer, id: String): Boolean {
        // An id that matches no loaded advancement reads as not done.
        val advancement = find(player, id) ?: return false
        return player.advancements.getOrStartProgress(advancement).isDone
    }

    private fun find(player: ServerPlayer, id: String): Advancement? =
        player.server.advancements.getAdvancement(Hexlove.id(id))
}

package io.github.zallenex.hexlove.networking

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.compat.CarriedEntityAccess
import io.github.zallenex.hexlove.marriage.MarriageManager
import io.github.zallenex.hexlove.networking.msg.MsgSyncBondTargetS2C
import io.github.zallenex.hexlove.networking.msg.MsgSyncBondsS2C
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import java.util.Optional
import java.util.UUID

/**
 * Pushes one player's [MsgSyncBondsS2C] snapshot (love, jealousy, heartbreak,
 * marriage and siren state read from [BondStore]) to that player's client,
 * followed by the target positions from [syncTarget].
 */
object BondSync {

    /**
     * A missing love or jealousy bond is sent as a null target with expiry 0 and not permanent; a
     * missing heartbreak is sent as a null expiry.
     */
    fun sync(player: ServerPlayer) {
        val love = BondStore.love(player)
        val jealousy = BondStore.jealousy(player)
        val heartbreak = BondStore.heartbreak(player)
        val siren = BondStore.siren(player)
        // With no server reachable from the player's level, the player is reported as not married.
        val married = player.level().server?.let { MarriageManager.isActive(it, player.uuid) } ?: false
        MsgSyncBondsS2C(
            loveTarget = love?.target,
            loveExpiresAt = love?.expiresAt ?: 0L,
            lovePermanent = love?.permanent ?: false,
            jealousyTarget = jealousy?.target,
            jealousyExpiresAt = jealousy?.expiresAt ?: 0L,
            heartbreakExpiresAt = heartbreak?.expiresAt,
            married = married,
            sirenCaller = siren?.caller,
        ).sendToPlayer(player)
        // Target positions always go out as a second packet, after the snapshot.
        syncTarget(player)
    }

    /**
     * Sends only the positions of the love target and the siren caller. A target
     * that is carried by [player] (and so can't be looked up in the level) is
     * reported at the player's position.
     *
     * [jealousyDistance] is sent along when the caller knows it; otherwise
     * `-1.0` is sent in its place.
     */
    fun syncTarget(player: ServerPlayer, jealousyDistance: Double? = null) {
        val love = BondStore.love(player)
        fun positionOf(target: UUID?): Optional<Vec3> {
            if (target == null) return Optional.empty()
            // Outside a ServerLevel no entity lookup is done, so only the carried check can still
            // place the target.
            val level = player.level() as? ServerLevel
            val entity = level?.getEntity(target)
            if (entity != null) return Optional.of(entity.position())
            // Carried: not in the entity table, so report the carrier's position.
            if (CarriedEntityAccess.isCarriedBy(player, target)) return Optional.of(player.position())
            return Optional.empty()
        }
        MsgSyncBondTargetS2C(
            position = positionOf(love?.target),
            jealousyDistance = jealousyDistance ?: -1.0,
            sirenPosition = positionOf(BondStore.siren(player)?.caller),
        ).sendToPlayer(player)
    }
}

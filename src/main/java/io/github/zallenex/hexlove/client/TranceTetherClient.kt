package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.item.TrocarItem
import io.github.zallenex.hexlove.networking.msg.MsgTranceTetherS2C
import io.github.zallenex.hexlove.registry.HexloveItems

import java.util.UUID

import kotlin.jvm.JvmStatic

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

/**
 * Client-side store of which mobs are tethered and what they are tethered to,
 * fed by {@link MsgTranceTetherS2C}.
 *
 * <p>Links are also derived from a Trocar held by any player the client knows
 * of, using the item data the client already has, so no packet is needed for
 * those.
 *
 * <p>Targets are stored as an entity id or an anchor block, and positions are
 * resolved fresh each frame, so the cable moves with its ends.
 */
object TranceTetherClient {

    /**
     * When anchor is set, resolve uses it and never reads entityId, so entityId may then be
     * negative.
     */
    private data class Link(val entityId: Int, val anchor: BlockPos?, val expiresAt: Long)

    private val links = HashMap<Int, Link>()

    // Mob UUID -> holder id and anchor, rebuilt at most once per game tick from
    // the Trocars in each player's hands.
    private val derived = HashMap<UUID, Derived>()
    private var derivedTick = Long.MIN_VALUE
    private var cachedLevel: ClientLevel? = null
    private var firstAcceptLogged = false

    /**
     * The link is dropped if not refreshed this recently.
     */
    private const val LINK_TTL_TICKS = 40L

    fun accept(message: MsgTranceTetherS2C) {
        val level = currentLevel() ?: return
        if (!firstAcceptLogged) {
            firstAcceptLogged = true
            Hexlove.LOGGER.info(
                "TranceTetherClient: first trance-tether packet received (mob={}, target={}, anchor={})",
                message.mobId, message.targetEntityId, message.anchor,
            )
        }
        // A negative target with no anchor is the clear signal; any other message replaces the
        // mob's link outright.
        if (message.targetEntityId < 0 && message.anchor == null) {
            links.remove(message.mobId)
        } else {
            // The expiry is the receive time plus 40 ticks. A packet at tick 1000 keeps the link
            // through tick 1040, and targetFor drops it from tick 1041 unless a newer packet
            // arrives first.
            links[message.mobId] = Link(
                message.targetEntityId,
                message.anchor,
                level.m_46467_() + LINK_TTL_TICKS,
            )
        }
    }

    /**
     * Whether anything is tethered at all, so the renderer can skip touching the
     * scene when there is no work to do.
     */
    @JvmStatic
    fun hasAnyCable(): Boolean {
        val level = currentLevel() ?: return false
        // Packet links answer without a derived pass, so the hands are only scanned when no packet
        // link exists.
        if (links.isNotEmpty()) return true
        refreshDerived(level)
        return derived.isNotEmpty()
    }

    /**
     * The world position the cable for [mob] should end at, or null if it is not
     * tethered, the link has gone stale, or its holder is not known to the client.
     */
    @JvmStatic
    fun targetFor(mob: Mob, partialTick: Float): Vec3? {
        val level = currentLevel() ?: return null

        // Packet links take precedence over links derived from a Trocar. An expired link is
        // removed only here, when its mob is asked about, and the lookup then falls through to the
        // derived map.
        links[mob.m_19879_()]?.let { link ->
            if (level.m_46467_() > link.expiresAt) {
                links.remove(mob.m_19879_())
            } else {
                return resolve(level, link.entityId, link.anchor, partialTick)
            }
        }

        refreshDerived(level)
        // Derived links are keyed by mob UUID, because that is what the Trocar stores, while
        // packet links use the client entity id.
        val derived = derived[mob.m_20148_()] ?: return null
        return resolve(level, derived.holderId, derived.anchor, partialTick)
    }

    /** Drop everything, for when the level changes under us. */
    fun clear() {
        links.clear()
        derived.clear()
        derivedTick = Long.MIN_VALUE
    }

    private fun resolve(
        level: ClientLevel,
        holderId: Int,
        anchor: BlockPos?,
        partialTick: Float,
    ): Vec3? {
        if (anchor != null) {
            // An anchor resolves to the block's horizontal centre, 0.92 of a block above its base.
            return Vec3(
                anchor.m_123341_() + 0.5,
                anchor.m_123342_() + 0.92,
                anchor.m_123343_() + 0.5,
            )
        }

        val holder = level.m_6815_(holderId) ?: return null
        val eye = holder.m_20318_(partialTick)
        val look = holder.m_20252_(partialTick)
        // Just ahead of the holder at about chest height, as if held there.
        return eye.m_82520_(
            look.f_82479_ * 0.38,
            holder.m_20206_() * 0.62 - 0.05,
            look.f_82481_ * 0.38,
        )
    }

    private data class Derived(val holderId: Int, val anchor: BlockPos?)

    /**
     * One pass over the players' hands the first time a mob is asked for in a
     * given game tick, then reused for the rest of that tick.
     */
    private fun refreshDerived(level: ClientLevel) {
        /**
         * Clearing resets derivedTick to Long.MIN_VALUE, so the first call after a clear always
         * rebuilds.
         */
        if (level.m_46467_() == derivedTick) return
        derivedTick = level.m_46467_()
        derived.clear()

        for (player in level.m_6907_()) {
            val thread = trocarOf(player) ?: continue
            val tethered = TrocarItem.tetheredMob(thread) ?: continue
            // If two players' Trocars name the same mob, the player visited later overwrites the
            // earlier entry.
            derived[tethered] = Derived(player.m_19879_(), TrocarItem.tetherAnchor(thread))
        }
    }

    /** The Trocar in [player]'s hands, main hand first, then the off-hand. */
    private fun trocarOf(player: Player): ItemStack? {
        val trocar = HexloveItems.TROCAR.value
        val main = player.m_21205_()
        if (main.m_150930_(trocar)) return main
        val off = player.m_21206_()
        return if (off.m_150930_(trocar)) off else null
    }

    private fun currentLevel(): ClientLevel? {
        val level = Minecraft.m_91087_().f_91073_ ?: return null
        // Identity comparison: any new level object wipes all links, since entity ids from the old
        // level would point at other entities in the new one.
        if (cachedLevel !== level) {
            clear()
            cachedLevel = level
        }
        return level
    }
}

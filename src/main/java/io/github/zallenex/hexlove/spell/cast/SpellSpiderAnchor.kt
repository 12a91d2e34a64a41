package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.SpellWebStrandEntity
import io.github.zallenex.hexlove.networking.SpiderAnchorSync
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import java.util.UUID
import java.util.WeakHashMap

/**
 * Per-caster anchor clock for the spider web strand.
 *
 * State machine (per caster):
 * - [place] — the spell is cast. Records a fresh anchor (overwrites a previous one).
 * - [active] — the anchor point if an anchor still exists AND `serverTime < until`, otherwise `null`.
 * - [consumeInto] — spawns the [SpellWebStrandEntity] from the stored anchor to the wall
 *   intersection and clears the anchor.
 * - [tick] — every server tick. Pushes `SpiderAnchorSync(remaining)` to the caster every 4
 *   ticks while an anchor is active; clears it on expiry.
 *
 * The anchor map is keyed by caster UUID and lives only in memory.
 */
object SpellSpiderAnchor {

    /** Lifetime of a recorded anchor: 8 seconds. */
    const val ANCHOR_TICKS: Int = 8 * 20

    /** Longest anchor-to-wall distance a strand may span. */
    const val MAX_LINK_DISTANCE: Double = 23.0

    /**
     * until is an absolute game time; the anchor counts as live while the current game time is
     * below it.
     */
    private data class Anchor(val pos: Vec3, val until: Long)

    /** Caster UUID → anchor. Removed on expiry, by [consumeInto] and by [clear]. */
    private val anchors: WeakHashMap<UUID, Anchor> = WeakHashMap()

    /**
     * The spell is cast — record the anchor at the spell's target point.
     */
    fun place(player: ServerPlayer, at: Vec3) {
        /**
         * Outside a ServerLevel nothing is recorded and no sync is sent.
         */
        val now = (player.m_9236_() as? ServerLevel)?.m_46467_() ?: return
        anchors[player.m_20148_()] = Anchor(at, now + ANCHOR_TICKS)
        /**
         * The HUD starts full: remaining and total are both the full lifetime.
         */
        SpiderAnchorSync.sync(player, ANCHOR_TICKS, ANCHOR_TICKS)
    }

    /**
     * The anchor point of [player]'s un-expired anchor, or `null` if there is none.
     */
    fun active(player: ServerPlayer): Vec3? {
        val now = (player.m_9236_() as? ServerLevel)?.m_46467_() ?: return null
        val a = anchors[player.m_20148_()] ?: return null
        // An expired anchor is only reported as absent here; tick removes it from the map.
        if (a.until <= now) return null
        return a.pos
    }

    /**
     * Spawns the [SpellWebStrandEntity] from the stored anchor point to [wall2] and clears
     * the anchor. Returns `true` if a strand was spawned.
     */
    fun consumeInto(player: ServerPlayer, wall2: Vec3): Boolean {
        val now = (player.m_9236_() as? ServerLevel)?.m_46467_() ?: return false
        // The anchor is removed before the expiry, distance and terrain checks, so a failed link
        // still uses it up.
        val a = anchors.remove(player.m_20148_()) ?: return false
        SpiderAnchorSync.clear(player)
        if (a.until <= now) return false
        val dist = a.pos.m_82554_(wall2)
        // Example: anchor (0, 64, 0) and wall (20, 64, 10) are about 22.36 apart, within 23, so
        // the link goes ahead.
        if (dist < 0.5 || dist > MAX_LINK_DISTANCE) return false
        // Refuse to link through terrain: a block hit on the segment from the anchor to
        // [wall2] more than 1.5 blocks short of [wall2] cancels the strand.
        val probe = (player.m_9236_() as ServerLevel).m_45547_(
            ClipContext(a.pos, wall2, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player),
        )
        // A hit within 1.5 of wall2 is tolerated, since the segment ends on the wall surface and
        // usually hits that surface itself.
        if (probe.m_6662_() == HitResult.Type.BLOCK && probe.m_82450_().m_82554_(wall2) > 1.5) return false
        SpellWebStrandEntity.spawn(
            player.m_9236_() as ServerLevel,
            player,
            a.pos,
            wall2,
            1.toByte(),
        )
        return true
    }

    /** Drop a player's anchor. */
    fun clear(player: ServerPlayer) {
        anchors.remove(player.m_20148_())
        SpiderAnchorSync.clear(player)
    }

    /** Per-tick housekeeping — prune expired anchors, sync HUD to active casters. */
    fun tick(level: ServerLevel) {
        if (anchors.isEmpty()) return
        val now = level.m_46467_()
        val iter = anchors.entries.iterator()
        val serverList = level.m_7654_().m_6846_()
        while (iter.hasNext()) {
            val (uuid, a) = iter.next()
            val player = serverList.m_11259_(uuid) ?: continue
            // Each entry is handled only by the tick of the level its caster is in; casters who
            // cannot be found are skipped and left in the map.
            if (player.m_9236_() !== level) continue
            // Fits in an Int, since it never exceeds ANCHOR_TICKS.
            val remaining = (a.until - now).toInt()
            if (remaining <= 0) {
                iter.remove()
                SpiderAnchorSync.clear(player)
                continue
            }
            // Sync the HUD every 4 ticks.
            if (now and 3L == 0L) {
                // Example: at the midpoint this sends 80 remaining of 160.
                SpiderAnchorSync.sync(player, remaining, ANCHOR_TICKS)
            }
        }
    }

    /** Drops every anchor. */
    fun clearAll() {
        anchors.clear()
    }
}

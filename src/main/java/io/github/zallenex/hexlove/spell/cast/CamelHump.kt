package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import java.util.WeakHashMap

/**
 * The Camel's Hump — a charge gauge that builds while the player holds a
 * spell cannon loaded with a camel-donor thread. It fills over 3.5 seconds;
 * once full, the next [consume] reports it as full and drains it.
 *
 * Server state lives in [serverCharge]; clients track [clientCharge].
 * Both are weak-keyed off Player references so disconnects auto-clean.
 */
object CamelHump {
    /** Charge ticks required to fully charge. 3.5 seconds. */
    const val MAX_TICKS = 70

    private val serverCharge = WeakHashMap<Player, Int>()
    private val clientCharge = WeakHashMap<Player, Int>()

    const val DONOR = "camel"

    /**
     * Client and server keep separate maps, so the same player's charge is never counted twice in
     * one map.
     */
    private fun chargeMap(player: Player): WeakHashMap<Player, Int> =
        if (player.m_9236_().f_46443_) clientCharge else serverCharge

    /** Current accumulated ticks for [player]. */
    fun ticks(player: Player): Int = chargeMap(player)[player] ?: 0

    /** Progress 0..1 for HUD rendering. */
    fun progress(player: Player): Float = (ticks(player).toFloat() / MAX_TICKS).coerceIn(0f, 1f)

    /** True once the Hump is ready to be consumed. */
    fun isFull(player: Player): Boolean = ticks(player) >= MAX_TICKS

    /**
     * Consume a full charge. Returns true if the Camel Hump was full at
     * the moment of call, false otherwise. Resets a tracked charge to 0
     * either way — a partial charge is drained too.
     */
    fun consume(player: Player): Boolean {
        val full = isFull(player)
        // replace only writes an existing entry, so consume and reset never start tracking a
        // player who isn't holding a camel cannon.
        chargeMap(player).replace(player, 0)
        return full
    }

    /** Externally clear the gauge. */
    fun reset(player: Player) {
        chargeMap(player).replace(player, 0)
    }

    /**
     * Per-tick charge accumulator. Advances the charge while a camel
     * cannon is held and drops tracking otherwise.
     */
    fun tick(player: Player) {
        val map = chargeMap(player)
        // Letting go of the cannon drops the entry, which loses any partial charge.
        if (!carriesCamelCannon(player)) {
            map.remove(player)
            return
        }
        val now = map[player]
        // The first tick with a cannon only creates the entry at 0. Counting starts on the next
        // tick, so filling takes MAX_TICKS + 1 ticks from pick-up.
        if (now == null) {
            map[player] = 0
            return
        }
        // Capping at MAX_TICKS makes the equality check below fire once per fill. It fires again
        // only after consume or reset drains the gauge.
        if (now >= MAX_TICKS) return
        val next = now + 1
        map[player] = next
        if (next == MAX_TICKS) announceFull(player)
    }

    /** Drop all per-player tracking. */
    fun clear() {
        serverCharge.clear()
        clientCharge.clear()
    }

    /** True if the player has a charge entry at all. */
    fun isTracking(player: Player): Boolean = chargeMap(player).containsKey(player)

    /** True if either hand holds a spell cannon loaded with a spell that
     *  carries a camel-donor thread. */
    private fun carriesCamelCannon(player: Player): Boolean {
        return hasCamel(player.m_21120_(InteractionHand.MAIN_HAND)) ||
            hasCamel(player.m_21120_(InteractionHand.OFF_HAND))
    }

    private fun hasCamel(stack: ItemStack): Boolean {
        if (!stack.m_150930_(HexloveItems.SPELL_CANNON.value)) return false
        val spell = Spell.of(SpellData.cannonLoaded(stack)) ?: return false
        return spell.allThreads.any { it.donor.m_135815_() == DONOR }
    }

    private fun announceFull(player: Player) {
        // On a client level this returns without playing anything. Only the server announces.
        val level = player.m_9236_() as? ServerLevel ?: return
        // The Camel's Hump "full" sound — plays once on the tick the gauge
        // reaches MAX_TICKS. Server-side play at the player's position
        // makes it audible to nearby players too.
        level.m_6263_(
            null,
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            HexloveSounds.CAMEL_HUMP_READY.value,
            SoundSource.PLAYERS,
            0.7f,
            1.0f,
        )
    }
}

/*
 * Plays the warden heartbeat as a UI sound at an interval set by the distance to the love target,
 * measured in calls to tick; any call without a player, without love or while heartbroken resets
 * the count instead of playing.
 */
package io.github.zallenex.hexlove.client

import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.resources.ResourceLocation
import net.minecraft.sounds.SoundEvent

/**
 * A heartbeat heard while in love: it beats faster the nearer the love target is, and stops during
 * Heartbreak or when the bond ends.
 */
object LoveHeartbeat {
    private val HEARTBEAT = SoundEvent.createVariableRangeEvent(ResourceLocation("minecraft", "entity.warden.heartbeat"))
    private const val FASTEST = 12
    private const val SLOWEST = 40

    private var sinceBeat = 0

    fun tick(client: Minecraft) {
        val player = client.player
        if (player == null || !ClientBondState.hasLove || ClientBondState.heartbroken) {
            sinceBeat = 0
            return
        }
        // One tick per block of distance on top of the fastest beat; an unplaced target beats slowest.
        val distance = ClientBondState.targetPosition?.distanceTo(player.position())
        // Example: a target 5 blocks away gives (12 + 5).toInt() = 17 calls between beats; at 30
        // blocks it gives 42, held to 40.
        val interval = distance?.let { (FASTEST + it).toInt().coerceIn(FASTEST, SLOWEST) } ?: SLOWEST
        // The counter is pre-incremented, so the beat falls on the interval-th call after the
        // previous beat.
        if (++sinceBeat < interval) return
        sinceBeat = 0
        client.soundManager.play(SimpleSoundInstance.forUI(HEARTBEAT, 1.0f, 0.4f))
    }

    fun stop() {
        sinceBeat = 0
    }
}

package io.github.zallenex.hexlove.client

import net.minecraft.client.Minecraft
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.api.distmarker.OnlyIn

/**
 * Client-side state for the spider anchor countdown.
 *
 * Holds the last received remaining/total counts and the level tick at which
 * they arrived, so render code can interpolate between snapshots.
 */
@OnlyIn(Dist.CLIENT)
object ClientSpiderAnchor {

    @Volatile
    var remaining: Int = 0
        private set

    @Volatile
    var total: Int = 0
        private set

    /** Tick at which this snapshot arrived, for client-side tick interpolation. */
    @Volatile
    var receivedAtTick: Long = 0L
        private set

    /** True while anchors remain. */
    val active: Boolean
        get() = remaining > 0

    /**
     * Apply an incoming snapshot frame.
     */
    fun accept(remaining: Int, total: Int) {
        this.remaining = remaining
        this.total = total
        // Falls back to 0 when there is no level or the client lookup throws.
        this.receivedAtTick = try {
            Minecraft.getInstance().level?.gameTime ?: 0L
        } catch (_: Throwable) {
            0L
        }
    }

    /**
     * Remaining count decayed by the level ticks elapsed since the last snapshot,
     * so the display keeps progressing between server snapshots.
     */
    fun smoothedRemaining(): Int {
        val level = try { Minecraft.getInstance().level } catch (_: Throwable) { null }
        if (level == null) return remaining
        val tickNow = level.gameTime
        // Clamped so time going backwards counts as 0 and the decay never exceeds total. With
        // remaining 50 received at tick 1000, tick 1020 gives 30.
        val elapsed = (tickNow - receivedAtTick).toInt().coerceIn(0, total)
        return (remaining - elapsed).coerceAtLeast(0)
    }
}

package io.github.zallenex.hexlove.spell.mods

import net.minecraft.server.level.ServerLevel

/** Named function object: first scheduled pin check, covering 15 ticks from the start. */
class SchedulePinCheck(
    private val victimId: Int,
    private val startTick: Long,
) : (ServerLevel) -> Unit {
    override fun invoke(lvl: ServerLevel) {
        // The window ends 15 ticks after start, e.g. start 100 gives end 115; collision starts
        // false.
        ModsT4.checkPinTick(lvl, victimId, startTick, startTick + 15L, false)
    }
}

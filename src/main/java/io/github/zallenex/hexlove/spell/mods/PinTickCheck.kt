/*
 * Wraps one pin check as a callable on a ServerLevel, with the victim id, tick window and
 * collision flag fixed when it is built.
 */
package io.github.zallenex.hexlove.spell.mods

import net.minecraft.server.level.ServerLevel

/** Named function object: runs one scheduled pin check. */
class PinTickCheck(
    private val victimId: Int,
    private val startTick: Long,
    private val endTick: Long,
    private val nowCollided: Boolean,
) : (ServerLevel) -> Unit {
    override fun invoke(lvl: ServerLevel) = ModsT4.checkPinTick(lvl, victimId, startTick, endTick, nowCollided)
}

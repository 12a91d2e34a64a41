/*
 * Carries a weaver block's position and the woven threads bound in its reservoir from server to
 * client. Encoding writes the position, then a thread count, then each thread's donor id,
 * integrity and hooks flag. Decoding reads these back in that same order, so the two methods must
 * change together.
 */
package io.github.zallenex.hexlove.networking.msg

import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.core.BlockPos
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation

/**
 * Sends the reservoir of the weaver at [pos] — the [WovenThread]s bound in it — to clients.
 */
data class MsgWeaverReservoirS2C(
        val pos: BlockPos,
        val threads: List<WovenThread>,
) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgWeaverReservoirS2C> {
        private val TYPE = MsgWeaverReservoirS2C::class.java
        override fun getType() = TYPE

        override fun decode(buf: FriendlyByteBuf): MsgWeaverReservoirS2C {
            val pos = buf.m_130135_()
            val count = buf.m_130242_()
            // Capacity comes from the sent count, so a count of zero gives an empty reservoir.
            val threads = ArrayList<WovenThread>(count)
            repeat(count) {
                // Threads whose donor id does not parse are skipped.
                ResourceLocation.m_135820_(buf.m_130136_(200))?.let { donor ->
                    threads.add(WovenThread(donor = donor, integrity = buf.m_130242_(), hooksActive = buf.readBoolean()))
                }
            }
            return MsgWeaverReservoirS2C(pos, threads)
        }

        override fun MsgWeaverReservoirS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130064_(pos)
            buf.m_130130_(threads.size)
            for (t in threads) {
                // The donor id goes out as its string form, and decode reads at most 200
                // characters of it before parsing.
                buf.m_130070_(t.donor.toString())
                buf.m_130130_(t.integrity)
                buf.writeBoolean(t.hooksActive)
            }
        }
    }
}

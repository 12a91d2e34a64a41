/*
 * Encodes a cannon-swap request as a source ordinal written with writeByte, followed by the slot
 * written with m_130130_. Every source, TAKE included, carries a slot field.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/**
 * Asks the server to swap the spell in the held cannon with the one in [slot] of [source], or
 * (TAKE) to take the loaded spell out.
 */
data class MsgCannonSwapC2S(val source: Source, val slot: Int) : HexloveMessageC2S {
    /** Sources travel as their ordinal. */
    enum class Source { INVENTORY, BELT, TAKE }

    companion object : HexloveMessageCompanion<MsgCannonSwapC2S> {
        private val TYPE = MsgCannonSwapC2S::class.java
        override fun getType() = TYPE

        /**
         * The byte is read signed and then clamped. For example, byte 5 becomes 2 (TAKE) and byte
         * -1 becomes 0 (INVENTORY).
         */
        override fun decode(buf: FriendlyByteBuf): MsgCannonSwapC2S {
            // Out-of-range ordinals are clamped to a valid source.
            val ord = buf.readByte().toInt().coerceIn(0, Source.entries.size - 1)
            // The fields are read in the order encode writes them: the ordinal byte first, then
            // the slot.
            return MsgCannonSwapC2S(Source.entries[ord], buf.m_130242_())
        }

        override fun MsgCannonSwapC2S.encode(buf: FriendlyByteBuf) {
            buf.writeByte(source.ordinal)
            buf.m_130130_(slot)
        }
    }
}

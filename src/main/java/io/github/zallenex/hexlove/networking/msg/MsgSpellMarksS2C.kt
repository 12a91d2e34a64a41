/*
 * Sends a list of entity ids as a count followed by each id, all written with m_130130_.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** The entity ids currently plague-marked in the receiver's level; an empty list clears them. */
data class MsgSpellMarksS2C(val plague: List<Int>) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgSpellMarksS2C> {
        private val TYPE = MsgSpellMarksS2C::class.java
        override fun getType() = TYPE

        /**
         * List(n) reads n ids in order. A count of 0 gives the empty list that clears the marks.
         */
        override fun decode(buf: FriendlyByteBuf) = MsgSpellMarksS2C(List(buf.m_130242_()) { buf.m_130242_() })

        override fun MsgSpellMarksS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130130_(plague.size)
            plague.forEach(buf::m_130130_)
        }
    }
}

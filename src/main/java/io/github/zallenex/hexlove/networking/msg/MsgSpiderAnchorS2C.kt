/*
 * Carries two ints, remaining and then total. Both are written with m_130130_ and read back with
 * m_130242_ in the same order.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** The caster's Spider Anchor charges: [remaining] of [total]. */
data class MsgSpiderAnchorS2C(val remaining: Int, val total: Int) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgSpiderAnchorS2C> {
        private val TYPE = MsgSpiderAnchorS2C::class.java
        override fun getType() = TYPE

        /**
         * Both fields use one encoding, so only the read order keeps remaining and total from
         * swapping.
         */
        override fun decode(buf: FriendlyByteBuf) = MsgSpiderAnchorS2C(buf.m_130242_(), buf.m_130242_())

        override fun MsgSpiderAnchorS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130130_(remaining)
            buf.m_130130_(total)
        }
    }
}

/*
 * Carries a mob's entity id, written with m_130130_, followed by a hollow flag written as a
 * boolean. Both are read back in that order.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** Tells clients whether the mob [mobId] is hollowed. */
data class MsgHollowStateS2C(val mobId: Int, val hollow: Boolean) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgHollowStateS2C> {
        private val TYPE = MsgHollowStateS2C::class.java
        override fun getType() = TYPE

        /**
         * Kotlin evaluates arguments left to right, so this argument order is also the read order.
         */
        override fun decode(buf: FriendlyByteBuf) = MsgHollowStateS2C(buf.m_130242_(), buf.readBoolean())

        override fun MsgHollowStateS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130130_(mobId)
            buf.writeBoolean(hollow)
        }
    }
}

/*
 * Carries two ints, the player's entity id and then the stack count. Both are written with
 * m_130130_ and read back with m_130242_.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** Tells clients how many merchant discount stacks the player with entity id [playerId] holds. */
data class MsgMerchantDiscountS2C(val playerId: Int, val stacks: Int) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgMerchantDiscountS2C> {
        private val TYPE = MsgMerchantDiscountS2C::class.java
        override fun getType() = TYPE

        /**
         * Both fields share one encoding, so swapping their order on one side would decode without
         * error but exchange the id and the count.
         */
        override fun decode(buf: FriendlyByteBuf) = MsgMerchantDiscountS2C(buf.m_130242_(), buf.m_130242_())

        override fun MsgMerchantDiscountS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130130_(playerId)
            buf.m_130130_(stacks)
        }
    }
}

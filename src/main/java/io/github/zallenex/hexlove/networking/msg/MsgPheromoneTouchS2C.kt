/*
 * A signal with no payload. encode writes nothing and decode builds a fresh instance, so only the
 * message type carries meaning.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** Tells a client its player was touched by pheromones, which starts the pheromone pulse. */
class MsgPheromoneTouchS2C : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgPheromoneTouchS2C> {
        private val TYPE = MsgPheromoneTouchS2C::class.java
        override fun getType() = TYPE

        override fun decode(buf: FriendlyByteBuf) = MsgPheromoneTouchS2C()

        /**
         * decode reads no bytes, so the two stay in step only while this method writes none.
         */
        override fun MsgPheromoneTouchS2C.encode(buf: FriendlyByteBuf) {}
    }
}

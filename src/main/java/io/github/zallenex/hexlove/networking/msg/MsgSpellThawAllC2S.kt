/*
 * A request with no payload. The message type alone tells the server what to do, so encode and
 * decode move no bytes.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/** Asks the server to thaw every spell the sender holds in stasis. */
class MsgSpellThawAllC2S : HexloveMessageC2S {
    companion object : HexloveMessageCompanion<MsgSpellThawAllC2S> {
        private val TYPE = MsgSpellThawAllC2S::class.java
        override fun getType() = TYPE

        override fun decode(buf: FriendlyByteBuf) = MsgSpellThawAllC2S()

        override fun MsgSpellThawAllC2S.encode(buf: FriendlyByteBuf) {}
    }
}

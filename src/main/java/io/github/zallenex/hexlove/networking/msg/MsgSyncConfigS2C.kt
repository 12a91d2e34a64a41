/*
 * Wraps the server config so it can be sent to clients. The byte layout is left entirely to
 * ServerConfig's own encode and decode methods.
 */
package io.github.zallenex.hexlove.networking.msg

import io.github.zallenex.hexlove.config.HexloveServerConfig

import net.minecraft.network.FriendlyByteBuf

data class MsgSyncConfigS2C(val serverConfig: HexloveServerConfig.ServerConfig) : HexloveMessageS2C {

    companion object : HexloveMessageCompanion<MsgSyncConfigS2C> {
        private val type = MsgSyncConfigS2C::class.java
        override fun getType(): Class<MsgSyncConfigS2C> = type

        /**
         * A fresh ServerConfig is created and decode(buf) is called on it, and whatever decode
         * returns is what the message wraps.
         */
        override fun decode(buf: FriendlyByteBuf): MsgSyncConfigS2C {
            return MsgSyncConfigS2C(
                HexloveServerConfig.ServerConfig().decode(buf)
            )
        }

        override fun MsgSyncConfigS2C.encode(buf: FriendlyByteBuf) {
            serverConfig.encode(buf)
        }

    }
}

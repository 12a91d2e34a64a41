/*
 * Wires one message type into the Architectury channel. The codec comes from the companion, and
 * each incoming message is routed by the direction interface it implements.
 */
package io.github.zallenex.hexlove.networking

import dev.architectury.networking.NetworkChannel
import io.github.zallenex.hexlove.networking.handler.applyOnClient
import io.github.zallenex.hexlove.networking.handler.applyOnServer
import io.github.zallenex.hexlove.networking.msg.HexloveMessageC2S
import io.github.zallenex.hexlove.networking.msg.HexloveMessageCompanion
import io.github.zallenex.hexlove.networking.msg.HexloveMessageS2C
import io.github.zallenex.hexlove.networking.msg.messageChannel

/**
 * Registers this companion's message on [channel] (which messages are then sent through): its
 * codec, and the handler of the side it travels to.
 */
fun <T : Any> HexloveMessageCompanion<T>.register(channel: NetworkChannel) {
    // Each call overwrites the shared channel, so every message sends through the channel
    // registered last.
    messageChannel = channel
    // The encoder lambda runs inside the companion, which brings its T.encode extension into
    // scope. A message implementing neither interface matches no branch and is dropped.
    channel.register(getType(), { msg, buf -> msg.encode(buf) }, ::decode) { msg, ctx ->
        when (msg) {
            is HexloveMessageS2C -> msg.applyOnClient(ctx.get())
            is HexloveMessageC2S -> msg.applyOnServer(ctx.get())
        }
    }
}

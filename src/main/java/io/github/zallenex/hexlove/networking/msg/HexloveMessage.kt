/*
 * Defines the two send directions and the codec contract that every message companion fills in.
 * All the send helpers go through the one shared messageChannel.
 */
package io.github.zallenex.hexlove.networking.msg

import dev.architectury.networking.NetworkChannel
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.server.level.ServerPlayer

/**
 * The channel the messages were registered on, and so the one they are sent through. Registering
 * (HexloveNetworking.init) sets it; sending before that fails.
 */
internal lateinit var messageChannel: NetworkChannel

/** A message from the server to clients; applyOnClient handles it there. */
interface HexloveMessageS2C {
    fun sendToPlayer(player: ServerPlayer) = messageChannel.sendToPlayer(player, this)

    fun sendToPlayers(players: Iterable<ServerPlayer>) = messageChannel.sendToPlayers(players, this)
}

/** A message from the client to the server; applyOnServer handles it there. */
interface HexloveMessageC2S {
    fun sendToServer() = messageChannel.sendToServer(this)
}

/**
 * The codec of one message type, implemented by each message's companion object. Sealed so that
 * HexloveNetworking can find and register every message through sealedSubclasses.
 */
sealed interface HexloveMessageCompanion<T : Any> {
    /**
     * register hands this class to the channel as the key for the message type.
     */
    fun getType(): Class<T>

    /**
     * Must read the same fields, in the same order and types, that encode writes, or every later
     * field comes out shifted.
     */
    fun decode(buf: FriendlyByteBuf): T

    /**
     * Declared as an extension on T, so inside the companion the message is the receiver and its
     * fields are read directly.
     */
    fun T.encode(buf: FriendlyByteBuf)
}

package io.github.zallenex.hexlove.networking

import dev.architectury.networking.NetworkChannel
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.networking.msg.HexloveMessageCompanion

/**
 * The mod's network channel. Messages are registered at runtime through the
 * sealed subclasses of [HexloveMessageCompanion].
 */
object HexloveNetworking {

    val CHANNEL: NetworkChannel = NetworkChannel.create(Hexlove.id("networking_channel"))

    /**
     * Companion subclasses that are classes rather than objects have no instance and are skipped,
     * so their messages are never registered.
     */
    fun init() {
        // Singleton dispatchers of all sealed message objects.
        HexloveMessageCompanion::class.sealedSubclasses.forEach { it.objectInstance?.register(CHANNEL) }
    }
}

package io.github.zallenex.hexlove.networking.msg

import java.util.UUID

import net.minecraft.network.FriendlyByteBuf

/**
 * A false flag stands for null and nothing more is written; readNullableUUID mirrors this.
 */
fun FriendlyByteBuf.writeNullableUUID(uuid: UUID?) {
    writeBoolean(uuid != null)
    if (uuid != null) {
        m_130077_(uuid)
    }
}

fun FriendlyByteBuf.readNullableUUID(): UUID? {
    return if (readBoolean()) {
        m_130259_()
    } else {
        null
    }
}

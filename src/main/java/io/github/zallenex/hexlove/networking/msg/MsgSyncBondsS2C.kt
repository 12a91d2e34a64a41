/*
 * Carries a player's bond state from server to client as a fixed sequence of fields. Each nullable
 * UUID, and the nullable heartbreak expiry, is preceded by a boolean flag that says whether a
 * value follows. decode has to mirror encode field by field, since nothing in the buffer marks
 * where one field ends.
 */
package io.github.zallenex.hexlove.networking.msg

import java.util.UUID

import net.minecraft.network.FriendlyByteBuf

/**
 * Pairs with readNullableUUID: the boolean written here tells the reader whether it should call
 * m_130259_. When the value is null, only the flag is written.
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

/**
 * The player's bond snapshot: love and jealousy targets with their expiries, heartbreak expiry
 * (null when not heartbroken), marriage and the siren caller.
 */
data class MsgSyncBondsS2C(
        val loveTarget: UUID?,
        val loveExpiresAt: Long,
        val lovePermanent: Boolean,
        val jealousyTarget: UUID?,
        val jealousyExpiresAt: Long,
        val heartbreakExpiresAt: Long?,
        val married: Boolean,
        val sirenCaller: UUID?,
) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgSyncBondsS2C> {
        private val TYPE = MsgSyncBondsS2C::class.java
        override fun getType() = TYPE

        /**
         * Kotlin evaluates named arguments in the order they are written, so these reads run top
         * to bottom and match encode's write order.
         */
        override fun decode(buf: FriendlyByteBuf) = MsgSyncBondsS2C(
                loveTarget = buf.readNullableUUID(),
                loveExpiresAt = buf.readLong(),
                lovePermanent = buf.readBoolean(),
                jealousyTarget = buf.readNullableUUID(),
                jealousyExpiresAt = buf.readLong(),
                heartbreakExpiresAt = if (buf.readBoolean()) buf.readLong() else null,
                married = buf.readBoolean(),
                sirenCaller = buf.readNullableUUID(),
        )

        override fun MsgSyncBondsS2C.encode(buf: FriendlyByteBuf) {
            buf.writeNullableUUID(loveTarget)
            buf.writeLong(loveExpiresAt)
            buf.writeBoolean(lovePermanent)
            buf.writeNullableUUID(jealousyTarget)
            buf.writeLong(jealousyExpiresAt)
            // The heartbreak expiry is framed inline rather than through a helper: a flag, then
            // the long only when the value is non-null.
            buf.writeBoolean(heartbreakExpiresAt != null)
            heartbreakExpiresAt?.let(buf::writeLong)
            buf.writeBoolean(married)
            buf.writeNullableUUID(sirenCaller)
        }
    }
}

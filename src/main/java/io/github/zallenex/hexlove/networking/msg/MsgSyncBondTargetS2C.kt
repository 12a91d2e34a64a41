/*
 * Serializes a bond-target sync message to and from a network buffer. The message holds two
 * optional positions, each framed by a presence flag, around a plain distance double. decode reads
 * the fields back in the same order that encode writes them.
 */
package io.github.zallenex.hexlove.networking.msg

import java.util.Optional

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.phys.Vec3

/**
 * Writes a boolean presence flag first, then three doubles only when a value is present, so an
 * empty position takes just the flag.
 */
private fun FriendlyByteBuf.writeOptionalVec3(value: Optional<Vec3>) {
    writeBoolean(value.isPresent)
    value.ifPresent {
        writeDouble(it.f_82479_)
        writeDouble(it.f_82480_)
        writeDouble(it.f_82481_)
    }
}

private fun FriendlyByteBuf.readOptionalVec3(): Optional<Vec3> {
    // The flag has to be consumed first, because it alone tells whether three doubles follow;
    // skipping it would shift every later field.
    return if (readBoolean()) {
        Optional.of(Vec3(readDouble(), readDouble(), readDouble()))
    } else {
        Optional.empty()
    }
}

/**
 * Where the love target and the siren caller are, and how far the jealousy target is (negative
 * when there is none).
 */
data class MsgSyncBondTargetS2C(
        val position: Optional<Vec3>,
        val jealousyDistance: Double,
        val sirenPosition: Optional<Vec3>,
) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgSyncBondTargetS2C> {
        private val TYPE = MsgSyncBondTargetS2C::class.java
        override fun getType() = TYPE

        /**
         * Kotlin evaluates constructor arguments left to right, so the reads happen in the order
         * encode writes. Reordering either side would break the other.
         */
        override fun decode(buf: FriendlyByteBuf) =
                MsgSyncBondTargetS2C(buf.readOptionalVec3(), buf.readDouble(), buf.readOptionalVec3())

        override fun MsgSyncBondTargetS2C.encode(buf: FriendlyByteBuf) {
            buf.writeOptionalVec3(position)
            buf.writeDouble(jealousyDistance)
            buf.writeOptionalVec3(sirenPosition)
        }
    }
}

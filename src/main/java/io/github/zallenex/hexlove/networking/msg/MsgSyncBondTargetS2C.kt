package io.github.zallenex.hexlove.networking.msg

import java.util.Optional

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.phys.Vec3

/**
 * Writes a presence flag, then three doubles only when present; readOptionalVec3 must read them
 * back in this order.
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
    return if (readBoolean()) {
        Optional.of(Vec3(readDouble(), readDouble(), readDouble()))
    } else {
        Optional.empty()
    }
}

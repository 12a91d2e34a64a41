/*
 * Serializes a batch of puddles in a fixed order: the clear flag first, then a count, then each
 * puddle's id, position, radius and ownership flag. decode mirrors encode field for field.
 */
package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/**
 * Molten-trail puddles for the receiver's dimension: [added] puddles, after dropping every known
 * one first when [clear] is set.
 */
data class MsgMoltenTrailS2C(val added: List<PuddleEntry>, val clear: Boolean) : HexloveMessageS2C {
    /** One puddle; [mine] is true when the receiving player cast it. */
    data class PuddleEntry(
            val id: Int,
            val x: Double,
            val y: Double,
            val z: Double,
            val radius: Float,
            val mine: Boolean,
    )

    companion object : HexloveMessageCompanion<MsgMoltenTrailS2C> {
        private val TYPE = MsgMoltenTrailS2C::class.java
        override fun getType() = TYPE

        override fun decode(buf: FriendlyByteBuf): MsgMoltenTrailS2C {
            val clear = buf.readBoolean()
            // List(n) runs its builder once per index in order, so entries come back in the order
            // they were sent. For example, two puddles read as the flag, a count of 2, then two
            // runs of an int, three doubles, a float and a boolean.
            val added = List(buf.m_130242_()) {
                // Constructor arguments evaluate left to right, which matches the id, x, y, z,
                // radius, mine write order below.
                PuddleEntry(buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readBoolean())
            }
            return MsgMoltenTrailS2C(added, clear)
        }

        override fun MsgMoltenTrailS2C.encode(buf: FriendlyByteBuf) {
            buf.writeBoolean(clear)
            // The count prefix tells decode how many entries to read. An empty list sends just the
            // flag and a 0.
            buf.m_130130_(added.size)
            for (p in added) {
                buf.m_130130_(p.id)
                buf.writeDouble(p.x)
                buf.writeDouble(p.y)
                buf.writeDouble(p.z)
                buf.writeFloat(p.radius)
                buf.writeBoolean(p.mine)
            }
        }
    }
}

package io.github.zallenex.hexlove.networking.msg

import net.minecraft.network.FriendlyByteBuf

/**
 * Events sent from the client to the server during a vivisection. What [payload] means
 * depends on [event].
 */
data class MsgVivisectorC2S(val event: Event, val payload: Int) : HexloveMessageC2S {
    /**
     * Events travel as their ordinal, so reordering or inserting entries changes what existing
     * senders mean.
     */
    enum class Event { NODE_CLICK, PHASE_ADVANCE, HEART_HIT, DISCONNECT }

    companion object : HexloveMessageCompanion<MsgVivisectorC2S> {
        private val TYPE = MsgVivisectorC2S::class.java
        override fun getType() = TYPE

        override fun decode(buf: FriendlyByteBuf): MsgVivisectorC2S {
            // Out-of-range ordinals are clamped to a valid event.
            val ord = buf.readByte().toInt().coerceIn(0, Event.entries.size - 1)
            return MsgVivisectorC2S(Event.entries[ord], buf.m_130242_())
        }

        override fun MsgVivisectorC2S.encode(buf: FriendlyByteBuf) {
            // The ordinal fits one signed byte only while there are under 128 entries; larger
            // ordinals would read back negative.
            buf.writeByte(event.ordinal)
            buf.m_130130_(payload)
        }
    }
}

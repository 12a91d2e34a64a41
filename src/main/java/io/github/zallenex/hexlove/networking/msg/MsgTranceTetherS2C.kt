package io.github.zallenex.hexlove.networking.msg

import net.minecraft.core.BlockPos
import net.minecraft.network.FriendlyByteBuf

/**
 * Tells a client that the mob [mobId] is held in a trance tether, bound to the entity
 * [targetEntityId] and, if present, to the block [anchor].
 */
data class MsgTranceTetherS2C(
        val mobId: Int,
        val targetEntityId: Int,
        val anchor: BlockPos?,
) : HexloveMessageS2C {
    companion object : HexloveMessageCompanion<MsgTranceTetherS2C> {
        private val TYPE = MsgTranceTetherS2C::class.java
        override fun getType() = TYPE

        /**
         * Fields are read in exactly the order encode writes them, so changing one side alone
         * shifts every later field.
         */
        override fun decode(buf: FriendlyByteBuf): MsgTranceTetherS2C {
            val mobId = buf.m_130242_()
            val targetEntityId = buf.m_130242_()
            // A leading flag tells whether an anchor follows.
            val anchor = if (buf.readBoolean()) buf.m_130135_() else null
            return MsgTranceTetherS2C(mobId, targetEntityId, anchor)
        }

        override fun MsgTranceTetherS2C.encode(buf: FriendlyByteBuf) {
            buf.m_130130_(mobId)
            buf.m_130130_(targetEntityId)
            // The flag is always written and the anchor only when non-null, so decode must read
            // the flag first.
            buf.writeBoolean(anchor != null)
            anchor?.let(buf::m_130064_)
        }
    }
}

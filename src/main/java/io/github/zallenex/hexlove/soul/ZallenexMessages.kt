/*
 * Reacts to a spell hitting a note block or jukebox, or a block next to one. It shows a translated
 * greeting as a speech bubble above that block and sends it to the caster in chat, with an
 * optional clickable link. tryMusicBlock drives the flow: findMusicBlock and classify locate the
 * block, lastSent throttles each caster, and link builds the chat link. One message index chooses
 * the greeting key, the URLS entry and the link key together, so translation keys and URLS must
 * stay in step.
 */
package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.entity.SpeechBubble
import io.github.zallenex.hexlove.spell.SpellCtx
import net.minecraft.ChatFormatting
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.network.chat.Style
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3
import java.util.WeakHashMap

object ZallenexMessages {
    private val URLS = listOf(
        "https://media.example/v/lumenfox-note",
    )

    private const val MESSAGE_COUNT = 1
    private const val COOLDOWN = 15L
    private const val BUBBLE_LIFE = 300

    /**
     * Holds the time of each caster's last send and is shared by all casts. WeakHashMap holds its
     * keys weakly, so these entries do not keep players reachable.
     */
    private val lastSent = WeakHashMap<ServerPlayer, Long>()

    fun tryMusicBlock(ctx: SpellCtx) {
        val direct = ctx.hitBlock ?: return
        val level = ctx.level
        val (pos, isNoteBlock) = findMusicBlock(level, direct) ?: return
        val player = ctx.caster
        val now = level.m_46467_()
        val last = lastSent[player]
        // With COOLDOWN at 15 and last at 100, a now of 110 is rejected and a now of 115 passes.
        // The stamp is written only after a music block was found.
        if (last != null && now - last < COOLDOWN) return
        lastSent[player] = now

        if (isNoteBlock) {
            level.m_7696_(pos, Blocks.f_50065_, 0, 0)
        }

        // Keys are one-based, so index 0 reads the ...note.1 key, and the same index picks the URL
        // and the link key.
        val index = level.f_46441_.m_188503_(MESSAGE_COUNT)
        val greeting = Component.m_237115_("message.hexlove.lumenfox.note.${index + 1}")
        // getOrNull gives null past the end of URLS. In that case the bubble gets no hint and the
        // chat line gets no link.
        val url = URLS.getOrNull(index)

        val bubble = Component.m_237119_().m_7220_(greeting)
        if (url != null) {
            bubble.m_7220_(Component.m_237113_("\n"))
                .m_7220_(Component.m_237115_("message.hexlove.lumenfox.note.hint"))
        }
        // Centred on the block horizontally and placed 1.1 above its base.
        val bubbleAt = Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5)
        // ARGB bubble background
        SpeechBubble.at(level, bubbleAt, bubble, BUBBLE_LIFE, 0x66332000)

        // Only the chat line is styled GOLD, not the bubble.
        val line = Component.m_237119_().m_7220_(greeting).m_130940_(ChatFormatting.GOLD)
        if (url != null) {
            line.m_7220_(Component.m_237113_("  "))
                .m_7220_(link(index, url))
        }
        player.m_213846_(line)
    }

    private fun findMusicBlock(level: ServerLevel, at: BlockPos): Pair<BlockPos, Boolean>? {
        // The hit block is checked first, then its six neighbours in Direction order, and the
        // first match wins.
        classify(level, at)?.let { return at to it }
        for (side in Direction.values()) {
            val neighbour = at.m_121945_(side)
            classify(level, neighbour)?.let { return neighbour to it }
        }
        return null
    }

    // true for a note block, false for a jukebox, null for anything else
    private fun classify(level: ServerLevel, pos: BlockPos): Boolean? {
        val state = level.m_8055_(pos)
        return when {
            state.m_60713_(Blocks.f_50065_) -> true
            state.m_60713_(Blocks.f_50131_) -> false
            else -> null
        }
    }

    /**
     * The link text key uses the same one-based index as the greeting. Clicking it opens url, and
     * hovering shows the ...note.open text.
     */
    private fun link(index: Int, url: String): Component =
        Component.m_237115_("message.hexlove.lumenfox.note.link.${index + 1}")
            .m_130938_ { style: Style ->
                style
                    .m_131162_(true)
                    .m_131142_(ClickEvent(ClickEvent.Action.OPEN_URL, url))
                    .m_131144_(
                        HoverEvent(
                            HoverEvent.Action.f_130831_,
                            Component.m_237115_("message.hexlove.lumenfox.note.open"),
                        ),
                    )
            }
}

/*
 * Spawns server-controlled floating text that either hovers above a living entity's head or stays
 * at a fixed point. It fades in, holds, then rises while fading out, and finally removes itself.
 * The factory functions set the style, text, owner or anchor and lifetime, start the bubble fully
 * transparent and add it to the level. Each server tick, follow supplies the base position, and
 * tick derives height and opacity from ticksLeft and lifetime before counting down. Bubbles are
 * never written to disk.
 */
package io.github.zallenex.hexlove.entity

import com.mojang.math.Transformation
import io.github.zallenex.hexlove.mixin.MixinDisplayAccess
import io.github.zallenex.hexlove.mixin.MixinTextDisplayAccess
import io.github.zallenex.hexlove.registry.HexloveEntities
import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Display
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import org.joml.Quaternionf
import org.joml.Vector3f

class SpeechBubble(type: EntityType<*>, level: Level) : Display.TextDisplay(type, level) {
    /**
     * Counts down once per updating server tick; on the tick after it reaches zero, the bubble
     * discards itself.
     */
    private var ticksLeft = 0
    private var lifetime = 1
    /**
     * When null, the bubble stays at anchor instead of tracking an entity.
     */
    private var ownerId: UUID? = null
    private var anchor: Vec3 = Vec3.ZERO

    init {
        setNoGravity(true)
    }

    private val display get() = this as MixinDisplayAccess
    private val label get() = this as MixinTextDisplayAccess

    private fun style(background: Int) {
        display.hexloveSetBillboard(Display.BillboardConstraints.CENTER)
        display.hexloveSetTransformation(Transformation(Vector3f(), Quaternionf(), Vector3f(SCALE, SCALE, SCALE), Quaternionf()))
        label.hexloveSetLineWidth(LINE_WIDTH)
        label.hexloveSetBackgroundColor(background)
    }

    fun text(content: Component) {
        label.hexloveSetText(content)
    }

    private fun opacity(alpha: Int) {
        // Clamps to 0..255 before narrowing, so 255 is stored as byte -1 and 128 as -128.
        label.hexloveSetTextOpacity((alpha.coerceIn(0, 255) and 0xFF).toByte())
    }

    override fun tick() {
        super.tick()
        // Client copies run only the base tick, so movement, fading and removal happen on the
        // server.
        if (level().isClientSide) return
        if (ticksLeft <= 0) {
            discard()
            return
        }
        val base = follow() ?: return
        // Rises during the last FADE_TICKS; fades in at the start and out at the end.
        val rise = if (ticksLeft <= FADE_TICKS) (FADE_TICKS - ticksLeft) * RISE_PER_TICK else 0.0
        setPos(base.x, base.y + rise, base.z)
        val age = lifetime - ticksLeft
        opacity(
            when {
                // Fade-in is checked first, so for life 30 at age 15 with 15 ticks left, opacity
                // is 255 * 15 / 20 = 191 by integer division.
                age < FADE_TICKS -> 255 * age / FADE_TICKS
                ticksLeft <= FADE_TICKS -> 255 * ticksLeft / FADE_TICKS
                else -> 255
            }
        )
        ticksLeft--
    }

    private fun follow(): Vec3? {
        val owner = ownerId ?: return anchor
        val entity = (level() as? ServerLevel)?.getEntity(owner)
        // A missing or dead owner removes the bubble, and the null return makes tick skip both the
        // move and the countdown.
        if (entity == null || !entity.isAlive) {
            discard()
            return null
        }
        return Vec3(entity.x, entity.eyeY + HEAD_GAP, entity.z)
    }

    override fun shouldBeSaved(): Boolean = false

    companion object {
        const val JOY_BACKGROUND = 0x66301022
        const val CRISIS_BACKGROUND = 0x66101014
        const val NOTE_BACKGROUND = 0x66332000

        private const val SCALE = 0.6f
        private const val LINE_WIDTH = 160
        private const val FADE_TICKS = 20
        private const val HEAD_GAP = 0.7
        private const val RISE_PER_TICK = 0.0175

        @Suppress("UNCHECKED_CAST")
        private fun create(level: ServerLevel): SpeechBubble =
            SpeechBubble(HexloveEntities.SPEECH_BUBBLE.value as EntityType<SpeechBubble>, level)

        /**
         * Places the bubble at the owner's eye height plus the head gap right away, so it starts
         * where follow will keep it.
         */
        fun over(level: ServerLevel, owner: Entity, content: Component, life: Int, background: Int): SpeechBubble {
            val bubble = create(level)
            bubble.style(background)
            bubble.text(content)
            bubble.ownerId = owner.uuid
            bubble.ticksLeft = life
            bubble.lifetime = life
            bubble.opacity(0)
            bubble.setPos(owner.x, owner.eyeY + HEAD_GAP, owner.z)
            level.addFreshEntity(bubble)
            return bubble
        }

        /**
         * The given point is used as-is, with no head gap added.
         */
        fun at(level: ServerLevel, where: Vec3, content: Component, life: Int, background: Int): SpeechBubble {
            val bubble = create(level)
            bubble.style(background)
            bubble.text(content)
            bubble.anchor = where
            bubble.ticksLeft = life
            bubble.lifetime = life
            bubble.opacity(0)
            bubble.setPos(where.x, where.y, where.z)
            level.addFreshEntity(bubble)
            return bubble
        }
    }
}

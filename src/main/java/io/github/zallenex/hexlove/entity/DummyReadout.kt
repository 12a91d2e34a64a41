/*
 * Text display that floats without gravity and is never saved. panel spawns a lasting one whose
 * text is set later through text, while popup spawns one that the server moves by drift each tick,
 * fades out and discards after life ticks. Styling goes through mixin accessor interfaces.
 */
package io.github.zallenex.hexlove.entity

import com.mojang.math.Transformation

import io.github.zallenex.hexlove.mixin.MixinDisplayAccess
import io.github.zallenex.hexlove.mixin.MixinTextDisplayAccess
import io.github.zallenex.hexlove.registry.HexloveEntities

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Display
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * A text display used as a readout: either a static [panel] or a [popup] that
 * drifts each tick and fades out over its lifetime. Never saved to disk.
 */
class DummyReadout(type: EntityType<*>, level: Level) : Display.TextDisplay(type, level) {
    /**
     * -1 marks a panel, which tick never counts down or removes.
     */
    private var ticksLeft = -1
    private var lifetime = -1
    private var drift = Vec3.f_82478_

    init {
        // No gravity, so only drift moves a popup.
        m_20242_(true)
    }

    /**
     * These casts succeed only while mixins implementing these interfaces are applied to the
     * display classes.
     */
    private val display get() = this as MixinDisplayAccess
    private val label get() = this as MixinTextDisplayAccess

    private fun style(scale: Float, background: Int, lineWidth: Int) {
        display.hexloveSetBillboard(Display.BillboardConstraints.CENTER)
        display.hexloveSetTransformation(Transformation(Vector3f(), Quaternionf(), Vector3f(scale, scale, scale), Quaternionf()))
        label.hexloveSetLineWidth(lineWidth)
        label.hexloveSetBackgroundColor(background)
    }

    fun text(content: Component) = label.hexloveSetText(content)
    /**
     * Clamped to 0..255 and stored as a signed byte, so 255 is kept as -1.
     */
    fun opacity(alpha: Int) = label.hexloveSetTextOpacity((alpha.coerceIn(0, 0xFF) and 0xFF).toByte())

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_ || ticksLeft == -1) return
        // A popup with life 0 is removed on its first server tick.
        if (ticksLeft <= 0) { m_146870_(); return }
        m_6034_(m_20185_() + drift.f_82479_, m_20186_() + drift.f_82480_, m_20189_() + drift.f_82481_)
        // Opacity stays 255 until the last 55% of life, then falls linearly: with life 40,
        // ticksLeft 11 gives 255 × 11/22 = 127.
        opacity((255 * (ticksLeft / (lifetime * FADE_TAIL)).coerceAtMost(1f)).toInt())
        ticksLeft--
    }

    /**
     * Returning false keeps readouts out of saved chunks, so none reappear after an unload or
     * restart.
     */
    override fun m_142391_(): Boolean = false

    companion object {
        private const val PANEL: Int = -1
        private const val FADE_TAIL = 0.55f
        private const val PANEL_BACKGROUND: Int = 0x50000000
        private const val POPUP_BACKGROUND: Int = 0
        private const val PANEL_SCALE = 0.72f
        private const val POPUP_SCALE = 1.35f

        private fun create(level: ServerLevel): DummyReadout =
            DummyReadout(HexloveEntities.DUMMY_READOUT.value as EntityType<DummyReadout>, level)

        fun panel(level: ServerLevel, at: Vec3): DummyReadout =
            create(level).also {
                it.style(PANEL_SCALE, PANEL_BACKGROUND, 220)
                it.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_)
                level.m_7967_(it)
            }

        /**
         * The popup is fully configured before it is added to the level; ticksLeft and lifetime
         * start equal, so the fade is measured against the full life.
         */
        fun popup(level: ServerLevel, at: Vec3, content: Component, life: Int, drift: Vec3): DummyReadout =
            create(level).also {
                it.style(POPUP_SCALE, POPUP_BACKGROUND, 120)
                it.text(content)
                it.ticksLeft = life
                it.lifetime = life
                it.drift = drift
                it.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_)
                level.m_7967_(it)
            }
    }
}

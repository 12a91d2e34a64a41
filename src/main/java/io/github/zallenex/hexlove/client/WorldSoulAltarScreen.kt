/*
 * Shows the world soul altar menu on the client as a background texture, a gauge filled in
 * proportion to menu.charge, and one centred Embrace button. renderBg reads the charge again each
 * frame, so the gauge follows whatever value the menu holds. Pressing the button sends a menu
 * button click carrying EMBRACE_BUTTON and the open container's id, so the server can match it to
 * its own menu. The full() check only picks the button's colour.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.menu.WorldSoulAltarMenu
import io.github.zallenex.hexlove.worldsoul.WorldAffection
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

/**
 * The world soul altar: a gauge of the player's world affection (0..64) and an Embrace button.
 * The server decides whether the charge is full, so the button always sends; it only looks dim
 * below a full charge.
 */
class WorldSoulAltarScreen(menu: WorldSoulAltarMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<WorldSoulAltarMenu>(menu, inventory, title) {

    init {
        // This is set before init() runs, so the 96 px height is already in place when the screen
        // centres the panel and works out topPos.
        imageHeight = 96
    }

    override fun init() {
        super.init()
        // The button is centred across the panel and sits 62 px below its top, so it spans 62 to
        // 82 px. The test's click at topPos + 70 lands inside that band.
        addRenderableWidget(EmbraceButton(leftPos + (imageWidth - BUTTON_WIDTH) / 2, topPos + 62))
    }

    /**
     * This check only changes the button's colour. A press below a full charge is still sent.
     */
    private fun full(): Boolean = menu.charge >= WorldAffection.FULL_CHARGE

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        graphics.blit(TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, 256, 256)
        // A horizontal gauge: the charge out of a full 64 over GAUGE_WIDTH px.
        val filled = (menu.charge.coerceIn(0, WorldAffection.FULL_CHARGE.toInt()) * GAUGE_WIDTH / WorldAffection.FULL_CHARGE).toInt()
        graphics.fill(leftPos + GAUGE_X, topPos + GAUGE_Y, leftPos + GAUGE_X + filled, topPos + GAUGE_Y + 6, GAUGE_COLOUR)
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // The world is darkened first. super.render then draws the panel and the widgets on top of
        // it.
        renderBackground(graphics)
        super.render(graphics, mouseX, mouseY, partialTick)
    }

    private inner class EmbraceButton(x: Int, y: Int) :
        AbstractButton(x, y, BUTTON_WIDTH, 20, Component.translatable("screen.hexlove.world_soul_altar.embrace")) {
        override fun onPress() {
            // No click is sent if there is no client instance or no game mode.
            minecraft?.gameMode?.handleInventoryButtonClick(menu.containerId, WorldSoulAltarMenu.EMBRACE_BUTTON)
        }

        override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
            // Below full the button stays dim even when hovered. At full it lights up when hovered
            // or focused, and otherwise takes the gauge's green.
            val colour = if (!full()) DIM_COLOUR else if (isHoveredOrFocused) LIT_COLOUR else GAUGE_COLOUR
            graphics.fill(x, y, x + width, y + height, colour)
            // The label is centred across the button, drawn 6 px down, in opaque white with no
            // shadow.
            graphics.drawString(font, message, x + (width - font.width(message.string)) / 2, y + 6, 0xFFFFFFFF.toInt(), false)
        }

        /**
         * The default button narration speaks the label, as the altar test expects.
         */
        override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)
    }

    private companion object {
        val TEXTURE = Hexlove.id("textures/gui/world_soul_altar.png")
        const val GAUGE_X = 24
        const val GAUGE_Y = 36
        const val GAUGE_WIDTH = 128
        const val BUTTON_WIDTH = 80
        const val GAUGE_COLOUR = 0xFF5FB86A.toInt()
        const val LIT_COLOUR = 0xFF8FE89A.toInt()
        const val DIM_COLOUR = 0xFF3A3A3A.toInt()
    }
}

/*
 * Draws the amethyst heart menu: the background texture, then a vertical gauge sized from the
 * menu's synced permille progress and coloured by its overflow flag. After that come the inherited
 * slots and labels, then the tooltip of the hovered item.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.menu.AmethystHeartMenu
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

/**
 * The amethyst heart's core and mouth slots with a growth gauge between them. The gauge fills with
 * the synced progress and turns rose once the heart is overflowing.
 */
class AmethystHeartScreen(menu: AmethystHeartMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<AmethystHeartMenu>(menu, inventory, title) {

    init {
        // Taller than the default container screen so the heart slots fit above the player
        // inventory.
        imageHeight = 208
        // The inventory grid starts at y 126 (AmethystHeartMenu), so its label sits just above.
        inventoryLabelY = 115
    }

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        graphics.blit(TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, 256, 256)
        // A vertical gauge right of the core slot, filling upward: 0..1000 permille over GAUGE_HEIGHT px.
        val filled = menu.progressPermille * GAUGE_HEIGHT / 1000
        val left = leftPos + GAUGE_X
        val bottom = topPos + GAUGE_Y + GAUGE_HEIGHT
        val colour = if (menu.isOverflowing) OVERFLOW_COLOUR else GROWTH_COLOUR
        // Fills from bottom minus filled up to bottom, so the bar rises from the gauge's base.
        graphics.fill(left, bottom - filled, left + GAUGE_WIDTH, bottom, colour)
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Dimmed background first, then slots and labels, then the tooltip on top of everything.
        renderBackground(graphics)
        super.render(graphics, mouseX, mouseY, partialTick)
        renderTooltip(graphics, mouseX, mouseY)
    }

    private companion object {
        val TEXTURE = Hexlove.id("textures/gui/amethyst_heart.png")
        const val GAUGE_X = 76
        const val GAUGE_Y = 50
        const val GAUGE_WIDTH = 6
        const val GAUGE_HEIGHT = 51
        /**
         * ARGB with full alpha; toInt keeps the bit pattern, so the Int value is negative.
         */
        const val GROWTH_COLOUR = 0xFFA45AC8.toInt()
        const val OVERFLOW_COLOUR = 0xFFE0457B.toInt()
    }
}

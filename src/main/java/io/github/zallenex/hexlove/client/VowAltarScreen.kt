/*
 * Shows the vow altar container by drawing one texture behind the slots at the default container
 * size; render layers the screen background, then the container, then tooltips.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.menu.VowAltarMenu
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.player.Inventory

/** The vow altar's two ring cradles over the player inventory, at the vanilla container size. */
class VowAltarScreen(menu: VowAltarMenu, inventory: Inventory, title: Component) :
    AbstractContainerScreen<VowAltarMenu>(menu, inventory, title) {

    override fun renderBg(graphics: GuiGraphics, partialTick: Float, mouseX: Int, mouseY: Int) {
        // The region is read from the top-left corner of a 256 by 256 sheet.
        graphics.blit(TEXTURE, leftPos, topPos, 0f, 0f, imageWidth, imageHeight, 256, 256)
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(graphics)
        super.render(graphics, mouseX, mouseY, partialTick)
        // Drawn after super.render so the tooltip lands above slots and items.
        renderTooltip(graphics, mouseX, mouseY)
    }

    private companion object {
        val TEXTURE = Hexlove.id("textures/gui/vow_altar.png")
    }
}

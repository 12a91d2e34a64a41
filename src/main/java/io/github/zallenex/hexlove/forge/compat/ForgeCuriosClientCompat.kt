/*
 * During the add-layers event, hooks the Curios wearables layer onto the player renderer of each
 * skin type.
 */
package io.github.zallenex.hexlove.forge.compat

import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraftforge.client.event.EntityRenderersEvent

object ForgeCuriosClientCompat {

    /**
     * Gives every player skin's renderer the Curios wearables layer. ForgeCuriosRingLayer is not
     * added: the wearables layer already draws the bound ring, so both would draw it twice.
     */
    fun addLayers(event: EntityRenderersEvent.AddLayers) {
        for (skin in event.skins) {
            // A skin with no PlayerRenderer is skipped rather than failing the loop.
            val renderer = event.getSkin<PlayerRenderer>(skin) ?: continue
            renderer.addLayer(ForgeCuriosWearablesLayer(renderer))
        }
    }
}

package io.github.zallenex.hexlove.client

import net.minecraft.client.renderer.entity.DisplayRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider

/**
 * Dummy readout renderer; reuses [DisplayRenderer.TextDisplayRenderer] unchanged.
 */
class DummyReadoutRenderer(context: EntityRendererProvider.Context) :
    DisplayRenderer.TextDisplayRenderer(context)

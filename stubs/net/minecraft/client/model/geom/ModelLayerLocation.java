// Stand-in for Minecraft's ModelLayerLocation (not served here): only what hexlove calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one baked model layer: a model id and the layer within it. */
public record ModelLayerLocation(ResourceLocation model, String layer) {}

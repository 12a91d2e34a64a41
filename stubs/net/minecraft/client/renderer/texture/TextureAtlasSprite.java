// Stand-in for Minecraft's TextureAtlasSprite (not served here): a named sprite; nothing is drawn.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {}

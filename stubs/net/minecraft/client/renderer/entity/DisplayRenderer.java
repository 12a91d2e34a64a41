// Stand-in for Minecraft's DisplayRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class DisplayRenderer<T extends Entity> extends EntityRenderer<T> {
    protected DisplayRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public ResourceLocation m_5478_(T entity) { return new ResourceLocation("textures/atlas/blocks.png"); }

    /** Draws a text display entity's text; the stand-in draws nothing. */
    public static class TextDisplayRenderer extends DisplayRenderer<Entity> {
        public TextDisplayRenderer(EntityRendererProvider.Context context) { super(context); }
    }
}

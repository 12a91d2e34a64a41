// Stand-in for Minecraft's RenderType (not served here): a named render type with its texture; nothing is set up.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * No render state is set up, and two types compare equal by name and texture.
 */
public record RenderType(String name, ResourceLocation texture) {
    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
    /** lightning */
    public static RenderType m_110463_() { return new RenderType("lightning", null); }
}

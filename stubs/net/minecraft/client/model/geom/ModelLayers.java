// Stand-in for Minecraft's ModelLayers (not served here): only the layers hexlove names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    private ModelLayers() {}

    /** ZOMBIE, ZOMBIE_INNER_ARMOR, ZOMBIE_OUTER_ARMOR */
    public static final ModelLayerLocation f_171223_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "main");
    public static final ModelLayerLocation f_171226_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "inner_armor");
    public static final ModelLayerLocation f_171227_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "outer_armor");
}

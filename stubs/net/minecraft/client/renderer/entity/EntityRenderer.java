// Stand-in for Minecraft's EntityRenderer (not served here): the renderer's entry points; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.f_114476_ = context.getEntityRenderDispatcher(); }

    /** render */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {}
    /** shouldRender: when the entity's box is in view. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // This tests only the bare box; Minecraft also checks render distance and no-culling, and
        // tests an inflated box.
        return frustum.m_113029_(entity.getBoundingBox());
    }
    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}

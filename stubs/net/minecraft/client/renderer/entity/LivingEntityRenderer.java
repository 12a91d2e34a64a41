// Stand-in for Minecraft's LivingEntityRenderer (not served here): only what hexlove calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** Draws a living entity's model (nothing here), then runs each added layer in order. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** model */
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    @Override public M m_7200_() { return f_115290_; }

    public boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    public final boolean m_115326_(RenderLayer<T, M> layer) { return addLayer(layer); }

    /** setupRotations: turns the model to face the body's yaw. */
    protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick) {
        // This applies only the yaw turn; Minecraft also tips dying mobs and turns sleeping or
        // upside-down ones.
        pose.mulPose(new org.joml.Quaternionf().rotationY((float) Math.toRadians(180.0F - rotationYaw)));
    }

    /** scale: sizes the model before it is drawn; nothing by default. */
    protected void m_7546_(T entity, PoseStack pose, float partialTick) { scale(entity, pose, partialTick); }
    protected void scale(T entity, PoseStack pose, float partialTick) {}

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        float age = entity.f_19797_ + partialTick;
        pose.m_85836_();
        m_7523_(entity, pose, age, yaw, partialTick);
        m_7546_(entity, pose, partialTick);
        // Limb swing and head yaw are passed as 0, whereas Minecraft derives them from the walk
        // animation and the head turn.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, entity.getXRot());
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, 0.0F, entity.getXRot());
        }
        pose.m_85849_();
    }
}

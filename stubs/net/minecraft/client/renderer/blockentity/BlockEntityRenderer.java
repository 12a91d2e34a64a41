// Stand-in for Minecraft's BlockEntityRenderer (not served here): draws a block entity; m_6922_ is the host's entry point.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render */
    default void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        render(blockEntity, partialTick, pose, buffers, packedLight, packedOverlay);
    }
    /**
     * This draws nothing by default, whereas in Minecraft render is abstract and each renderer
     * must supply it.
     */
    default void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {}
}

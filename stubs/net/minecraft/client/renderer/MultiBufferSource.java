// Stand-in for Minecraft's MultiBufferSource (not served here): hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
    default VertexConsumer m_6299_(RenderType type) { return getBuffer(type); }
}

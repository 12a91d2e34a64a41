// Stand-in for Minecraft's RenderBuffers (not served here): the frame's buffer source; its consumer counts vertices and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class RenderBuffers {
    private final VertexConsumer.Counting sink = new VertexConsumer.Counting();
    /**
     * Every render type shares one consumer here, unlike Minecraft's per-type buffers.
     */
    private final MultiBufferSource bufferSource = type -> sink;

    public MultiBufferSource bufferSource() { return bufferSource; }
}

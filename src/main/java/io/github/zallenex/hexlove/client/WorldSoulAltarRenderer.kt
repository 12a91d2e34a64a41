/*
 * Renders the world soul altar block entity as one amethyst shard stack, built once per renderer
 * and reused every frame, bobbing, spinning and scaled to 0.6, all driven by the level's m_46467_
 * value.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.block.entity.WorldSoulAltarBlockEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.entity.ItemRenderer
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import kotlin.math.sin

/** An amethyst shard hovering and turning above the world soul altar, at full brightness like the vow altar's offerings. */
class WorldSoulAltarRenderer(context: BlockEntityRendererProvider.Context) : BlockEntityRenderer<WorldSoulAltarBlockEntity> {
    private val itemRenderer: ItemRenderer = context.m_234447_()
    private val shard = ItemStack(Items.f_151049_)

    override fun m_6922_(altar: WorldSoulAltarBlockEntity, partialTick: Float, poseStack: PoseStack, buffer: MultiBufferSource, packedLight: Int, packedOverlay: Int) {
        // With no level from m_58904_ the timer falls back to 0 plus partialTick, so the shard
        // still draws, near its starting pose.
        val tick = (altar.m_58904_()?.m_46467_() ?: 0L) + partialTick
        poseStack.m_85836_()
        // The height swings between 1.19 and 1.31, one cycle taking about 78.5 units of tick (2π /
        // 0.08).
        poseStack.m_85837_(0.5, 1.25 + sin(tick * 0.08) * 0.06, 0.5)
        poseStack.m_252781_(Axis.f_252436_.m_252977_(tick * 2.0f))
        poseStack.m_85841_(0.6f, 0.6f, 0.6f)
        itemRenderer.m_269128_(shard, ItemDisplayContext.GROUND, 0xf000f0, packedOverlay, poseStack, buffer, altar.m_58904_(), 0)
        poseStack.m_85849_()
    }
}

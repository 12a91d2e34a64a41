/*
 * Draws each non-empty slot of a vow altar as an item that flies in along an arc from its approach
 * direction and then floats near the altar centre. While ritual progress is zero the item hovers
 * to one side. Once progress is above zero it circles the centre on an orbit that shrinks and
 * climbs. For each slot a start point and a target point are computed in block-local coordinates
 * and blended by the eased arrival value.
 */
package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import io.github.zallenex.hexlove.block.entity.VowAltarBlockEntity
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.entity.ItemRenderer
import net.minecraft.world.item.ItemDisplayContext
import kotlin.math.cos
import kotlin.math.sin

class VowAltarRenderer(context: BlockEntityRendererProvider.Context) : BlockEntityRenderer<VowAltarBlockEntity> {
    private val itemRenderer: ItemRenderer = context.m_234447_()

    override fun m_6922_(altar: VowAltarBlockEntity, partialTick: Float, poseStack: PoseStack, buffer: MultiBufferSource, packedLight: Int, packedOverlay: Int) {
        val progress = altar.ritualProgress()
        // Adding partialTick to the world time gives a smooth fractional tick for animation; with
        // no level it falls back to 0.
        val tick = (altar.m_58904_()?.m_46467_() ?: 0L) + partialTick
        for (index in 0 until altar.m_6643_()) {
            val stack = altar.m_8020_(index)
            if (stack.m_41619_()) {
                continue
            }
            // At arrival 0.5 the eased value is 0.75, so the item has covered three quarters of
            // the path.
            val arrivalProgress = altar.offeringArrivalProgress(index, tick)
            // Ease-out so offerings slow down as they land
            val easedArrival = arrivalProgress * (2.0 - arrivalProgress)
            val approach = altar.offeringApproach(index)
            // (sideX, sideZ) is the approach vector turned a quarter turn in the horizontal plane;
            // side puts slot 0 on one side and every other slot on the opposite one.
            val sideX = -approach.f_82481_
            val sideZ = approach.f_82479_
            val side = if (index == 0) 1.0 else -1.0
            val orbitAngle = index * Math.PI + if (progress > 0.0) tick * 0.22 else 0.0
            // The radius is 0.34 just above zero progress and about 0.048 at progress 1; with no
            // progress the resting radius is 0.26.
            val orbitRadius = if (progress > 0.0) 0.34 * (1.0 - progress * 0.86) else 0.26
            val targetX = if (progress > 0.0) 0.5 + cos(orbitAngle) * orbitRadius else 0.5 + sideX * side * orbitRadius
            val targetY = 1.28 + progress * 0.82 + sin(tick * 0.14 + index * Math.PI) * 0.045
            val targetZ = if (progress > 0.0) 0.5 + sin(orbitAngle) * orbitRadius else 0.5 + sideZ * side * orbitRadius
            val startX = 0.5 + approach.f_82479_ * 1.18 + sideX * side * 0.18
            val startY = 1.18
            val startZ = 0.5 + approach.f_82481_ * 1.18 + sideZ * side * 0.18

            poseStack.m_85836_()
            // The sine term lifts the item by 0.48 at arrival 0.5 and adds nothing at 0 and 1, so
            // the path forms an arc.
            poseStack.m_85837_(
                startX + (targetX - startX) * easedArrival,
                startY + (targetY - startY) * easedArrival + sin(arrivalProgress * Math.PI) * 0.48,
                startZ + (targetZ - startZ) * easedArrival
            )
            // The scale grows from 0.42 to 0.48 as arrival completes.
            poseStack.m_85841_((0.42 + 0.06 * arrivalProgress).toFloat(), (0.42 + 0.06 * arrivalProgress).toFloat(), (0.42 + 0.06 * arrivalProgress).toFloat())
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f))
            // The spin is faster once progress is above zero, and index * 180 offsets each slot's
            // spin by half turns.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(tick * (if (progress > 0.0) 10.0f else 1.5f) + index * 180.0f))
            itemRenderer.m_269128_(stack, ItemDisplayContext.FIXED, 0xf000f0, packedOverlay, poseStack, buffer, altar.m_58904_(), index)
            poseStack.m_85849_()
        }
    }
}

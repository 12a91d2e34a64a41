package io.github.zallenex.hexlove.client

import com.mojang.blaze3d.vertex.PoseStack

import io.github.zallenex.hexlove.Hexlove

import kotlin.jvm.JvmStatic

import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.world.entity.Mob

/**
 * The client side of the Trance Tether's cables.
 *
 * <p>Every tethered mob the client renders gets a cable from its chest to its
 * target, which is how a bystander can see what is being controlled. Cables are
 * per mob rather than per holder: one holder pulling three mobs gets three
 * cables.
 */
object TranceTetherWorldRender {

    // Logged once, to confirm the render hook is reached: if this prints but no
    // cable appears, the link data is missing rather than the hook.
    @Volatile
    private var firstRenderLogged = false

    @JvmStatic
    fun render(poseStack: PoseStack, buffers: MultiBufferSource, camera: Camera) {
        // Most frames have nothing to draw; answer that before walking the level.
        if (!TranceTetherClient.hasAnyCable()) return

        val minecraft = Minecraft.m_91087_()
        val level = minecraft.f_91073_ ?: return
        val partialTick = minecraft.m_91296_()
        val cameraPos = camera.m_90583_()

        // Entities that are not mobs are skipped. For each mob, targetFor decides whether it has a
        // cable.
        for (entity in level.m_104735_()) {
            // Checked for every rendered entity, since links are looked up by
            // the tethered mob rather than by its holder.
            if (entity !is Mob) continue
            val target = TranceTetherClient.targetFor(entity, partialTick) ?: continue
            // This flag is never reset, so the message prints once per run, even across level
            // changes.
            if (!firstRenderLogged) {
                firstRenderLogged = true
                Hexlove.LOGGER.info(
                    "TranceTetherWorldRender: first cable drawn (mob={})", entity.m_19879_(),
                )
            }

            val origin = entity.m_20318_(partialTick)

            // This push is matched by the pop below. drawCable nests its own push and pop inside
            // it.
            m_85836_(poseStack)
            // World space with the camera taken out, since the pose stack is
            // relative to the view.
            poseStack.m_85837_(
                origin.f_82479_ - cameraPos.f_82479_,
                origin.f_82480_ - cameraPos.f_82480_,
                origin.f_82481_ - cameraPos.f_82481_,
            )
            // The origin passed here is the same interpolated position used for the translation,
            // so the offsets drawCable works out match the stack.
            TranceTetherRenderer.drawCable(entity, target, origin, poseStack, buffers)
            poseStack.m_85849_()
        }
    }

    private fun m_85836_(poseStack: PoseStack) = poseStack.m_85836_()
}

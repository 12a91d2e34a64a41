/*
 * Client-only Forge handlers that ForgeHexlove's mod-bus listeners call. On client setup, init
 * runs the shared client init, registers a config screen factory and subscribes to the game event
 * bus so four world renderers draw after entities on each frame. The other handlers add Curios
 * render layers when that mod is present, place the HUD below the chat panel and pass particle
 * factories from HexloveParticleFactories to Forge's sprite-set registration.
 */
package io.github.zallenex.hexlove.forge

import io.github.zallenex.hexlove.HexloveClient
import io.github.zallenex.hexlove.client.HexloveHud
import io.github.zallenex.hexlove.client.TranceTetherWorldRender
import io.github.zallenex.hexlove.client.particle.HexloveParticleFactories
import io.github.zallenex.hexlove.client.spell.MerchantHaloRenderer
import io.github.zallenex.hexlove.client.spell.MoltenTrailRenderer
import io.github.zallenex.hexlove.client.spell.PlagueTrailRenderer
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosClientCompat
import net.minecraft.client.Minecraft
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraftforge.client.ConfigScreenHandler
import net.minecraftforge.client.event.EntityRenderersEvent
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent
import net.minecraftforge.client.event.RegisterParticleProvidersEvent
import net.minecraftforge.client.event.RenderLevelStageEvent
import net.minecraftforge.client.gui.overlay.IGuiOverlay
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay
import net.minecraftforge.common.MinecraftForge
import net.minecraftforge.fml.ModList
import net.minecraftforge.fml.ModLoadingContext
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent

object ForgeHexloveClient {
    fun init(event: FMLClientSetupEvent) {
        HexloveClient.init()
        val ctx = ModLoadingContext.get()
        // Supplies the screen that Forge's mod list opens for this mod's config, built from the
        // current parent screen.
        ctx.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory::class.java) {
            ConfigScreenHandler.ConfigScreenFactory { _, parent -> HexloveClient.getConfigScreen(parent) }
        }
        // The listener goes on the global game bus, not the mod bus. Each call to init adds
        // another one.
        MinecraftForge.EVENT_BUS.addListener { e: RenderLevelStageEvent ->
            if (e.stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                // All four renderers share the client's main buffer source and write into it in
                // the order below.
                val buffers: MultiBufferSource = Minecraft.getInstance().renderBuffers().bufferSource()
                TranceTetherWorldRender.render(e.poseStack, buffers, e.camera)
                MerchantHaloRenderer.render(e.poseStack, buffers, e.camera)
                PlagueTrailRenderer.render(e.poseStack, buffers, e.camera)
                MoltenTrailRenderer.render(e.poseStack, buffers, e.camera)
            }
        }
    }

    fun onAddLayers(event: EntityRenderersEvent.AddLayers) {
        if (!ModList.get().isLoaded("curios")) return
        ForgeCuriosClientCompat.addLayers(event)
    }

    fun onRegisterGuiOverlays(event: RegisterGuiOverlaysEvent) {
        // Registering below the chat panel means chat is drawn over this HUD.
        event.registerBelow(
            VanillaGuiOverlay.CHAT_PANEL.id(),
            "hexlove_hud",
            IGuiOverlay { _, guiGraphics, _, _, _ ->
                HexloveHud.render(guiGraphics)
            }
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun onRegisterParticleProviders(event: RegisterParticleProvidersEvent) {
        // Each factory from HexloveParticleFactories is wrapped so Forge gets a provider typed for
        // SimpleParticleType.
        HexloveParticleFactories.register { type, factory ->
            event.registerSpriteSet(type) { s -> factory(s) as ParticleProvider<SimpleParticleType> }
        }
    }
}

/*
 * Forge entry point for the mod. Its constructor takes the Kotlin mod event bus, registers it with
 * Architectury under the mod id and adds listeners that forward each lifecycle or registration
 * event to the matching client, datagen or server helper. Only then does it call the shared
 * Hexlove.init. Common setup queues the post-registry init and the compat setup onto the main
 * thread, and the three Curios integrations run only when that mod is loaded.
 */
package io.github.zallenex.hexlove.forge

import dev.architectury.platform.forge.EventBuses
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.HexloveClient
import io.github.zallenex.hexlove.forge.compat.ForgeCarryOnCompat
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosBeltCompat
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosCompat
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosInfuserCompat
import io.github.zallenex.hexlove.forge.datagen.ForgeHexloveDatagen
import net.minecraftforge.client.event.EntityRenderersEvent
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent
import net.minecraftforge.client.event.RegisterParticleProvidersEvent
import net.minecraftforge.data.event.GatherDataEvent
import net.minecraftforge.fml.ModList
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent
import net.minecraftforge.fml.loading.FMLEnvironment
import thedarkcolour.kotlinforforge.KotlinModLoadingContext

/**
 * This id must match the "hexlove" string passed to registerModEventBus below.
 */
@Mod("hexlove")
class ForgeHexlove {

    init {
        val modBus = KotlinModLoadingContext.get().getKEventBus()

        // Lets Architectury-based common code reach this mod's event bus.
        EventBuses.registerModEventBus("hexlove", modBus)
        modBus.addListener(this::onCommonSetup)
        modBus.addListener { event: FMLClientSetupEvent ->
            ForgeHexloveClient.init(event)
        }
        // Entity renderers must be registered before RegisterRenderers, which precedes client setup.
        if (FMLEnvironment.dist.isClient) HexloveClient.registerEntityRenderers()
        // Added on every side, but the handler only forwards the event to ForgeHexloveClient.
        modBus.addListener { event: EntityRenderersEvent.AddLayers ->
            ForgeHexloveClient.onAddLayers(event)
        }
        modBus.addListener { event: RegisterGuiOverlaysEvent ->
            ForgeHexloveClient.onRegisterGuiOverlays(event)
        }
        modBus.addListener { event: RegisterParticleProvidersEvent ->
            ForgeHexloveClient.onRegisterParticleProviders(event)
        }
        // Data generation listener, which forwards to ForgeHexloveDatagen.
        modBus.addListener { event: GatherDataEvent ->
            ForgeHexloveDatagen.init(event)
        }
        // Runs on dedicated servers only and forwards to the shared server init.
        modBus.addListener { event: FMLDedicatedServerSetupEvent ->
            ForgeHexloveServer.init(event)
        }

        // Called after the event listeners are registered
        Hexlove.init()
    }

    private fun onCommonSetup(event: FMLCommonSetupEvent) {
        // enqueueWork moves the block onto the main thread. Inside it, initPostRegistry runs
        // before any compat init.
        event.enqueueWork {
            Hexlove.initPostRegistry()
            ForgeCarryOnCompat.init()
            // The Curios compat classes are touched only inside this check.
            if (ModList.get().isLoaded("curios")) {
                ForgeCuriosCompat.init()
                ForgeCuriosBeltCompat.init()
                ForgeCuriosInfuserCompat.init()
            }
        }
    }
}

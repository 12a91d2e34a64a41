package io.github.zallenex.hexlove.forge

import io.github.zallenex.hexlove.Hexlove
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent

/**
 * Forwards Forge's dedicated server setup event to the shared server init.
 */
object ForgeHexloveServer {
    fun init(event: FMLDedicatedServerSetupEvent) {
        Hexlove.initServer()
    }
}

/*
 * Common entry point that wires the mod into its host. init sets up the server config, every
 * content registrar, the server events and networking in one fixed sequence. initPostRegistry
 * holds work that needs filled registries. Every mod id is built through id, so all entries share
 * the one namespace.
 */
package io.github.zallenex.hexlove

import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.networking.HexloveNetworking
import io.github.zallenex.hexlove.registry.HexloveActions
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.fx.LoveFlareDispense
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.registry.HexloveParticles
import io.github.zallenex.hexlove.registry.HexloveRecipes
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.resources.ResourceLocation
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The common entry point: loaders call init() while the mod is constructed, then the later hooks. */
object Hexlove {
    const val MOD_ID = "hexlove"

    /**
     * JvmField exposes the logger to Java callers as a plain static field rather than through a
     * getter.
     */
    @JvmField
    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    /**
     * Qualifies a path with the mod namespace; id("amethyst_heart") yields hexlove:amethyst_heart.
     */
    fun id(path: String): ResourceLocation = ResourceLocation(MOD_ID, path)

    /** Registers every registrar with the host; entries resolve once the host's registration phase has run. */
    fun init() {
        HexloveServerConfig.init()
        HexloveSounds.init()
        HexloveEffects.init()
        HexloveParticles.init()
        HexloveBlocks.init()
        HexloveBlockEntities.init()
        HexloveItems.init()
        HexloveMenus.init()
        HexloveActions.init()
        HexloveEvents.init()
        HexloveEntities.init()
        HexloveRecipes.init()
        HexloveNetworking.init()
    }

    /** Runs once the registries are filled (common setup). */
    fun initPostRegistry() {
        // Kept out of init so that it runs only after the registries hold their entries.
        LoveFlareDispense.init()
    }

    /** Dedicated server only. */
    fun initServer() {
    }
}

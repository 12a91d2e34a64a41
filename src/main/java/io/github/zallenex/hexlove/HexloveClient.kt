/*
 * Sets up everything the mod needs on the client: config, HUD, item and spell looks, keybinds,
 * block render layers, block entity renderers, menu screens and entity renderers. `init` does most
 * of this work. It also fills the function slots on `ClientBridges`, so that code outside the
 * client package can open screens, play looping spell sounds and query the local player without
 * referring to client classes. `registerEntityRenderers` is a separate entry point that only binds
 * each custom entity type to the renderer that draws it. `getConfigScreen` builds a settings
 * screen from the AutoConfig class, for whatever menu asks for one.
 */
package io.github.zallenex.hexlove

import dev.architectury.registry.client.level.entity.EntityRendererRegistry
import dev.architectury.registry.client.rendering.BlockEntityRendererRegistry
import dev.architectury.registry.client.rendering.RenderTypeRegistry
import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.client.AmethystHeartScreen
import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.client.ClientMerchantDiscount
import io.github.zallenex.hexlove.client.ClientMoltenTrail
import io.github.zallenex.hexlove.client.DummyReadoutRenderer
import io.github.zallenex.hexlove.client.HexloveHud
import io.github.zallenex.hexlove.client.HexloveKeybinds
import io.github.zallenex.hexlove.client.InfuserScreen
import io.github.zallenex.hexlove.client.MiniIronGolemRenderer
import io.github.zallenex.hexlove.client.AngryBeeRenderer
import io.github.zallenex.hexlove.client.MagicalDummyRenderer
import io.github.zallenex.hexlove.client.MiniZombieRenderer
import io.github.zallenex.hexlove.client.OpeningHeartDisplayRenderer
import io.github.zallenex.hexlove.client.PhantomIdealRenderer
import io.github.zallenex.hexlove.client.RingAppearance
import io.github.zallenex.hexlove.client.SpellAppearance
import io.github.zallenex.hexlove.client.SpellBeltScreen
import io.github.zallenex.hexlove.client.SpellRingScreen
import io.github.zallenex.hexlove.client.SpellStasisHud
import io.github.zallenex.hexlove.client.ThreadAppearance
import io.github.zallenex.hexlove.client.VivisectorScreen
import io.github.zallenex.hexlove.client.VowAltarRenderer
import io.github.zallenex.hexlove.client.VowAltarScreen
import io.github.zallenex.hexlove.client.WeaverScreen
import io.github.zallenex.hexlove.client.WorldSoulAltarRenderer
import io.github.zallenex.hexlove.client.WorldSoulAltarScreen
import io.github.zallenex.hexlove.client.spell.SpellAudio
import io.github.zallenex.hexlove.client.spell.SpellAreaRenderer
import io.github.zallenex.hexlove.client.spell.SpellBeamRenderer
import io.github.zallenex.hexlove.client.spell.SpellBoltRenderer
import io.github.zallenex.hexlove.client.spell.SpellPinRenderer
import io.github.zallenex.hexlove.client.spell.SpellPlagueBoilRenderer
import io.github.zallenex.hexlove.client.spell.SpellTouchRenderer
import io.github.zallenex.hexlove.client.spell.SpellWebRopeRenderer
import io.github.zallenex.hexlove.client.spell.SpellWebStrandRenderer
import io.github.zallenex.hexlove.client.spell.SpellWeightRenderer
import io.github.zallenex.hexlove.client.spell.SpellLavaGeyserRenderer
import io.github.zallenex.hexlove.client.spell.SpellAuraRenderer
import io.github.zallenex.hexlove.client.spell.SpellCatBounceRenderer
import io.github.zallenex.hexlove.client.spell.SpellMarkRenderer
import io.github.zallenex.hexlove.client.spell.SpellParasiteRenderer
import io.github.zallenex.hexlove.client.spell.SpellStasisRenderer
import io.github.zallenex.hexlove.config.HexloveClientConfig
import io.github.zallenex.hexlove.networking.msg.MsgSpellThawAllC2S
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellForm
import me.shedaniel.autoconfig.AutoConfig
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.entity.DisplayRenderer

object HexloveClient {
    /**
     * `HexloveClientConfig.init` runs first, before the HUD, appearance and keybind setup that
     * follows. Every later step registers a factory or assigns a lambda, so no screen, renderer or
     * sound is created here; each is built only when the game or a bridge caller asks for it.
     */
    fun init() {
        HexloveClientConfig.init()
        // Called for its side effect only; the result is ignored.
        ClientMoltenTrail.hasAny()
        HexloveHud.init()
        RingAppearance.init()
        ThreadAppearance.init()
        SpellAppearance.init()
        HexloveKeybinds.init()
        // The four amethyst flowers and their four potted forms all go on one render type in a
        // single call. A new flower block left out of this list is drawn on the default layer.
        RenderTypeRegistry.register(
            RenderType.m_110463_(),
            HexloveBlocks.AMETHYST_ROSE.value,
            HexloveBlocks.AMETHYST_DANDELION.value,
            HexloveBlocks.AMETHYST_TULIP.value,
            HexloveBlocks.AMETHYST_POPPY.value,
            HexloveBlocks.POTTED_AMETHYST_ROSE.value,
            HexloveBlocks.POTTED_AMETHYST_DANDELION.value,
            HexloveBlocks.POTTED_AMETHYST_TULIP.value,
            HexloveBlocks.POTTED_AMETHYST_POPPY.value,
        )
        // The weaver gets the same render type as the flowers, in its own call.
        RenderTypeRegistry.register(RenderType.m_110463_(), HexloveBlocks.WEAVER.value)
        // The provider is a factory: it builds a new `VowAltarRenderer` from the context the game
        // passes in, not a single shared instance.
        BlockEntityRendererRegistry.register(
            HexloveBlockEntities.VOW_ALTAR.value,
            BlockEntityRendererProvider { context ->
                VowAltarRenderer(context)
            },
        )
        BlockEntityRendererRegistry.register(
            HexloveBlockEntities.WORLD_SOUL_ALTAR.value,
            BlockEntityRendererProvider { context ->
                WorldSoulAltarRenderer(context)
            },
        )
        // Each screen factory maps one menu type to the screen that shows it, passing the menu,
        // the player inventory and the title through unchanged.
        MenuRegistry.registerScreenFactory(
            HexloveMenus.VOW_ALTAR.value,
        ) { menu, inventory, title -> VowAltarScreen(menu, inventory, title) }
        MenuRegistry.registerScreenFactory(
            HexloveMenus.AMETHYST_HEART.value,
        ) { menu, inventory, title -> AmethystHeartScreen(menu, inventory, title) }
        MenuRegistry.registerScreenFactory(
            HexloveMenus.WORLD_SOUL_ALTAR.value,
        ) { menu, inventory, title -> WorldSoulAltarScreen(menu, inventory, title) }
        MenuRegistry.registerScreenFactory(
            HexloveMenus.VIVISECTOR.value,
        ) { menu, inventory, title -> VivisectorScreen(menu, inventory, title) }
        MenuRegistry.registerScreenFactory(
            HexloveMenus.SPELL_BELT.value,
        ) { menu, inventory, title -> SpellBeltScreen(menu, inventory, title) }
        // The brass and crystallized infuser menus both open `InfuserScreen`, so that one screen
        // class must handle either menu.
        MenuRegistry.registerScreenFactory(
            HexloveMenus.BRASS_INFUSER.value,
        ) { menu, inventory, title -> InfuserScreen(menu, inventory, title) }
        MenuRegistry.registerScreenFactory(
            HexloveMenus.CRYSTALLIZED_INFUSER.value,
        ) { menu, inventory, title -> InfuserScreen(menu, inventory, title) }
        // This opens a new `SpellRingScreen` for the given stack, with the second argument
        // `false`, as the client's current screen.
        ClientBridges.openSpellRing = { stack ->
            Minecraft.m_91087_().m_91152_(SpellRingScreen(stack, false))
        }
        // The bridges from here to `spellChargeLock` forward their arguments straight to
        // `SpellAudio` and add no logic of their own.
        ClientBridges.startSpellFormLoop = { entity, event, peakVolume ->
            SpellAudio.startFormLoop(entity, event, peakVolume)
        }
        ClientBridges.stopSpellFormLoop = { entity ->
            SpellAudio.stopFormLoop(entity)
        }
        ClientBridges.startSpellChargeLoop = { player ->
            SpellAudio.startChargeLoop(player)
        }
        ClientBridges.stopSpellChargeLoop = { player ->
            SpellAudio.stopChargeLoop(player)
        }
        ClientBridges.spellChargeLock = { player ->
            SpellAudio.chargeLock(player)
        }
        // Only BEAM, AURA and RAIN have a looping sound. Any other form, for example one whose
        // sound is a single cast, maps to null, so callers must accept that a form may have no
        // loop.
        ClientBridges.loopEventFor = { form ->
            when (form) {
                SpellForm.BEAM -> HexloveSounds.SPELL_FORM_BEAM_LOOP.value
                SpellForm.AURA -> HexloveSounds.SPELL_FORM_AURA_LOOP.value
                SpellForm.RAIN -> HexloveSounds.SPELL_FORM_RAIN_LOOP.value
                else -> null
            }
        }
        // Returns the client player only when that player exists and holds this exact stack object
        // in either hand. The test is `===`, so a different stack with equal contents gives null,
        // and so does any call made while there is no client player.
        ClientBridges.chargingHolderOf = { stack ->
            val self = Minecraft.m_91087_().f_91074_
            when {
                self == null -> null
                self.m_21205_() === stack || self.m_21206_() === stack -> self
                else -> null
            }
        }
        // Stacks are looked up in `ClientMerchantDiscount` by the player's entity id, not by the
        // player object.
        ClientBridges.merchantStacksOf = { player ->
            ClientMerchantDiscount.stacks(player.m_19879_())
        }
        // Returns false and sends nothing unless the main hand holds a spell cannon and
        // `SpellStasisHud` reports at least one entry. Otherwise it sends `MsgSpellThawAllC2S` and
        // returns true. True means only that the request went to the server, not that anything was
        // thawed.
        ClientBridges.trySpellThawAll = { player ->
            val mc = Minecraft.m_91087_()
            val cannonInHand = player.m_21205_().m_150930_(HexloveItems.SPELL_CANNON.value)
            if (!cannonInHand || !SpellStasisHud.hasAny(mc)) {
                false
            } else {
                MsgSpellThawAllC2S().sendToServer()
                true
            }
        }
        // The weaver screen factory is registered after the bridges, but it works the same way as
        // the factories above.
        MenuRegistry.registerScreenFactory(
            HexloveMenus.WEAVER.value,
        ) { menu, inventory, title -> WeaverScreen(menu, inventory, title) }
    }

    /** Run at mod construction on the client: Architectury hands these to Forge's RegisterRenderers, posted before client setup. */
    fun registerEntityRenderers() {
        // Every entity the client shows needs a renderer for its type.
        EntityRendererRegistry.register({ HexloveEntities.SPELL_AURA.value }) { context -> SpellAuraRenderer(context) }
        // Each entity type is passed as a supplier lambda, so its registry `.value` is read when
        // the renderer is needed, not at the moment of this call.
        EntityRendererRegistry.register({ HexloveEntities.SPELL_CAT_BOUNCE.value }) { context -> SpellCatBounceRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_MARK.value }) { context -> SpellMarkRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_PARASITE.value }) { context -> SpellParasiteRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_STASIS.value }) { context -> SpellStasisRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_AREA.value }) { context -> SpellAreaRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_BEAM.value }) { context -> SpellBeamRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_BOLT.value }) { context -> SpellBoltRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_PIN.value }) { context -> SpellPinRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_PLAGUE_BOIL.value }) { context -> SpellPlagueBoilRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_TOUCH.value }) { context -> SpellTouchRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_WEB_ROPE.value }) { context -> SpellWebRopeRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_WEB_STRAND.value }) { context -> SpellWebStrandRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_WEIGHT.value }) { context -> SpellWeightRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.SPELL_LAVA_GEYSER.value }) { context -> SpellLavaGeyserRenderer(context) }
        // The mob-like entities from here to the opening heart display each get their own renderer
        // class.
        EntityRendererRegistry.register({ HexloveEntities.MINI_IRON_GOLEM.value }) { context -> MiniIronGolemRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.ANGRY_BEE.value }) { context -> AngryBeeRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.MAGICAL_DUMMY.value }) { context -> MagicalDummyRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.MINI_ZOMBIE.value }) { context -> MiniZombieRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.DUMMY_READOUT.value }) { context -> DummyReadoutRenderer(context) }
        // A speech bubble is a text display, drawn as one.
        EntityRendererRegistry.register({ HexloveEntities.SPEECH_BUBBLE.value }) { context -> DisplayRenderer.TextDisplayRenderer(context) }
        // The phantom ideal and the opening heart display are registered last and follow the same
        // one-renderer-per-type rule.
        EntityRendererRegistry.register({ HexloveEntities.PHANTOM_IDEAL.value }) { context -> PhantomIdealRenderer(context) }
        EntityRendererRegistry.register({ HexloveEntities.OPENING_HEART_DISPLAY.value }) { context -> OpeningHeartDisplayRenderer(context) }
    }
    /**
     * The screen is built from the `GlobalConfig` class through AutoConfig, which needs that class
     * to have been registered with it first. The supplier is resolved with `get()` right away, so
     * each call returns a new screen that goes back to `parent` when closed.
     */
    fun getConfigScreen(parent: Screen): Screen = AutoConfig.getConfigScreen(HexloveClientConfig.GlobalConfig::class.java, parent).get()
}

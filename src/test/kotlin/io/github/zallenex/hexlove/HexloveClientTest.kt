/*
 * Runs the mod's client setup against a started server with a connected client, and checks that
 * each registered client part is reachable and works. The first test walks every hexlove menu,
 * particle type and entity type in the registries. It then checks both block entity renderers, the
 * client bridges and the config screen. The second test opens the world soul altar by using the
 * block, then clicks Embrace once with no charge and once after eight tamings. Each test builds
 * its own host and disconnects the client at the end.
 */
package io.github.zallenex.hexlove

import dev.architectury.registry.menu.MenuRegistry
import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.client.SpellRingScreen
import io.github.zallenex.hexlove.client.VowAltarRenderer
import io.github.zallenex.hexlove.client.WorldSoulAltarRenderer
import io.github.zallenex.hexlove.client.WorldSoulAltarScreen
import io.github.zallenex.hexlove.registry.HexloveBlockEntities
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.worldsoul.WorldAffection
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers
import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.entity.EntityRenderDispatcher
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.EntityRenderers
import net.minecraft.world.entity.Entity
import net.minecraftforge.client.ConfigScreenHandler
import net.minecraftforge.fml.ModLoadingContext
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import io.github.zallenex.hexlove.spell.SpellForm
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.world.MenuProvider
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** What the client mode of the start registers reaches a working part on the stand-in client. */
class HexloveClientTest {
    @Test fun everyMenuOpensItsScreenTheBridgesAnswerAndEveryParticleHasAProvider() {
        val host = HexloveFixture.start().startServer().connectClient()
        val mc = Minecraft.getInstance()
        // Filtering on the "hexlove" namespace keeps only this mod's menu types.
        val menus = BuiltInRegistries.MENU.keySet().filter { it.namespace == "hexlove" }.map { BuiltInRegistries.MENU.get(it) }
        for (type in menus) {
            // mc.screen is read straight after this call, so the test relies on the matching
            // screen being open by the time openMenu returns.
            MenuRegistry.openMenu(host.player, object : MenuProvider {
                override fun getDisplayName() = Component.literal("menu")
                override fun createMenu(id: Int, inventory: Inventory, player: Player) = type.create(id, inventory)
            })
            val screen = mc.screen as AbstractContainerScreen<*>
            assertSame(type, screen.menu.type)
            // The screen must hold the very menu the client player has open. That shows the screen
            // and the player share one container.
            assertSame(mc.player!!.containerMenu, screen.menu)
        }
        // The count is checked after the loop. A menu type that was never registered would leave
        // the loop passing, so this catches it.
        assertEquals(8, menus.size)
        // The client setup ran once: one spell-ring key, not one per start.
        assertEquals(1, mc.options.keyMappings.count { it.name == "key.hexlove.spell_ring" })

        assertSame(HexloveSounds.SPELL_FORM_BEAM_LOOP.value, ClientBridges.loopEventFor(SpellForm.BEAM))
        // The cannon is placed in the server player's selected slot. The client tick that follows
        // lets the client player's main hand pick it up.
        host.player.inventory.setItem(host.player.inventory.selected, ItemStack(HexloveItems.SPELL_CANNON.value))
        host.clientTick()
        val cannon = mc.player!!.mainHandItem
        // The holder found for the stack must be the client's own player.
        assertSame(mc.player, ClientBridges.chargingHolderOf(cannon))
        ClientBridges.openSpellRing(cannon)
        assertTrue(mc.screen is SpellRingScreen)

        val types = BuiltInRegistries.PARTICLE_TYPE.keySet().filter { it.namespace == "hexlove" }.map { BuiltInRegistries.PARTICLE_TYPE.get(it) }
        // Comparing sets means every hexlove particle type has a provider, and no provider exists
        // for any other type.
        assertEquals(types.toSet(), host.particles.providers.keys)
        val context = BlockEntityRendererProvider.Context(mc.m_91291_())
        assertTrue(BlockEntityRenderers.get(HexloveBlockEntities.VOW_ALTAR.value)!!.create(context) is VowAltarRenderer)
        assertTrue(BlockEntityRenderers.get(HexloveBlockEntities.WORLD_SOUL_ALTAR.value)!!.create(context) is WorldSoulAltarRenderer)
        // Every entity the mod adds is drawn by its registered renderer, here a fresh one in the client level.
        val entityContext = EntityRendererProvider.Context(EntityRenderDispatcher(mc.gameRenderer.mainCamera))
        // An entity passes if its renderer can be created and can draw a freshly created instance
        // in the client level without throwing.
        for (id in BuiltInRegistries.ENTITY_TYPE.keySet().filter { it.namespace == "hexlove" }) {
            val type = BuiltInRegistries.ENTITY_TYPE.get(id)
            @Suppress("UNCHECKED_CAST")
            val renderer = EntityRenderers.get(type)!!.create(entityContext) as EntityRenderer<Entity>
            renderer.m_7392_(type.create(mc.level)!!, 0f, 0f, PoseStack(), mc.renderBuffers().bufferSource(), 0xf000f0)
        }
        // The mod list's config button opens the client options, one toggle each.
        val modList = object : Screen(Component.literal("mods")) {}
        // The factory gets modList as its parent screen, so closing the config screen must return
        // to it.
        val config = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory::class.java).get().screenFunction.apply(mc, modList)
        mc.setScreen(config)
        // The count of three follows the comment above: one toggle per client option.
        assertEquals(3, config.children().size)
        config.onClose()
        assertSame(modList, mc.screen)
        // One more client tick and one frame run with the parent screen back, before the client
        // disconnects.
        host.clientTick()
        host.renderFrame()
        host.disconnectClient()
    }

    /**
     * The altar block is placed and used on the server side. The screen checked afterwards is the
     * client's altar screen.
     */
    @Test fun theWorldSoulAltarsEmbraceButtonSpendsAFullChargeOnTheServer() {
        val host = HexloveFixture.start().startServer().connectClient()
        val pos = BlockPos(0, 64, 0)
        host.level.setBlockAndUpdate(pos, HexloveBlocks.WORLD_SOUL_ALTAR.value.defaultBlockState())
        host.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val screen = Minecraft.getInstance().screen as WorldSoulAltarScreen
        // The click goes to the panel's horizontal centre at 70 px down, which is inside the
        // button's 62 to 82 px band.
        val clickEmbrace = { screen.mouseClicked(screen.leftPos + screen.imageWidth / 2.0, screen.topPos + 70.0, 0) }
        // single() also asserts that the button is the screen's only child.
        val embrace = screen.children().single() as AbstractWidget
        assertEquals(listOf(embrace.message), NarrationElementOutput().also { embrace.m_168797_(it) }.said, "the button narrates its label")
        // At zero charge the server must refuse the embrace, so no effect is applied.
        clickEmbrace()
        assertFalse(host.player.hasEffect(HexloveEffects.WORLDS_EMBRACE.value))
        // Eight tamings are expected to bring the charge to full. The next click then has to grant
        // the effect and spend the charge down to 0.0.
        repeat(8) { WorldAffection.onAnimalTamed(host.player) }
        clickEmbrace()
        assertTrue(host.player.hasEffect(HexloveEffects.WORLDS_EMBRACE.value))
        assertEquals(0.0, WorldAffection.memoryOf(host.player).charge)
        host.disconnectClient()
    }
}

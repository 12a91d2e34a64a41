/*
 * Exercises client-side hooks through the client's own calls after a connected fixture start. It
 * covers the light brightness floor under the ferocious nature, the field of view while a skeleton
 * spell charges, sneak-attack thawing, and the arm pose when raising the crystal. Each test
 * connects a client, and mc.player is the client's copy of the fixture's server player.
 * Server-side changes reach that copy only after host.clientTick. leave clears the client player
 * after each test so none stays set between tests.
 */
package io.github.zallenex.hexlove.mixin

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.client.ClientBridges
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.renderer.ItemInHandRenderer
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.entity.EntityRenderDispatcher
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.player.PlayerRenderer
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The client mixins, applied by the stand-in host's agent and reached through the stand-in client's own calls. */
class ClientMixinsTest {
    private val mc = Minecraft.getInstance()
    private val host = HexloveFixture.start().startServer().connectClient()
    /**
     * player is the client's copy, while host.player is the server's.
     */
    private val player = mc.player!!

    @AfterEach fun leave() { mc.setPlayer(null) }

    @Test fun underTheFerociousNatureTheGammaFloorHolds() {
        val light = LightTexture()
        // Calling m_109881_(0f) on a new LightTexture gives a brightnessFloor of 0.5 without the
        // effect.
        light.m_109881_(0f)
        assertEquals(0.5f, light.brightnessFloor)
        // The effect goes on the server player and reaches the client on the next client tick.
        host.player.addEffect(MobEffectInstance(HexloveEffects.FEROCIOUS_CHIMERA.value, 200))
        host.clientTick()
        light.m_109881_(0f)
        assertEquals(0.62f, light.brightnessFloor)
    }

    @Test fun aChargedSkeletonSpellZoomsTheFovTowardFifteen() {
        val woven = ItemStack(HexloveItems.WOVEN_SPELL.value)
        // A woven spell with one skeleton thread is loaded into the cannon that is put in the
        // server player's hand.
        Spell.write(woven, SpellWeaving.weave(WovenThread(ResourceLocation("minecraft", "skeleton"), 100, true), emptyList(), "a", null))
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(HexloveItems.SPELL_CANNON.value).also { SpellData.loadCannon(it, woven) })
        // clientTick syncs the held cannon before the client starts using it.
        host.clientTick()
        player.startUsingItem(InteractionHand.MAIN_HAND)
        // Twenty-four client ticks of charging.
        repeat(24) { player.tick() }
        // With true the result is 42.5, which is halfway from 70 to 15. With false it stays 70.0.
        assertEquals(42.5, mc.f_91063_.m_109141_(Camera(), 0f, true), 1e-6)
        assertEquals(70.0, mc.f_91063_.m_109141_(Camera(), 0f, false))
    }

    @Test fun sneakAttackThawsInsteadOfAttackingWhenTheThawFires() {
        // The bridge is a global, so the original is kept and put back in finally.
        val bridge = ClientBridges.trySpellThawAll
        // The bridge is forced to report a thaw.
        ClientBridges.trySpellThawAll = { true }
        try {
            player.setShiftKeyDown(true)
            // While sneaking, the thaw takes over the call: it returns false and f_20911_ stays
            // false.
            assertFalse(mc.m_202354_())
            assertFalse(player.f_20911_)
            player.setShiftKeyDown(false)
            mc.m_202354_()
            // Without sneaking the usual path runs and sets f_20911_.
            assertTrue(player.f_20911_)
        } finally { ClientBridges.trySpellThawAll = bridge }
    }

    @Test fun aPlayerHoldingUpTheCrystalPosesBothArmsInTheRitual() {
        // A renderer of its own, so the test can read its model's arm directly.
        val renderer = PlayerRenderer(EntityRendererProvider.Context(EntityRenderDispatcher(Camera())), false)
        val arm = renderer.m_7200_().f_102811_
        // The counted vertices are only a sink here. The test reads the pose left on arm after the
        // call.
        fun render() = renderer.m_7392_(player, 0f, 0f, PoseStack(), { VertexConsumer.Counting() }, 0)
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(HexloveItems.CRYSTALLIZED_AFFECTION.value))
        host.clientTick()
        render()
        // Holding the crystal without using it leaves arm.f_104203_ at 0.
        assertEquals(0f, arm.f_104203_, 1e-6f)
        player.startUsingItem(InteractionHand.MAIN_HAND)
        render()
        // Using the crystal puts f_104203_ between -1.58 and -1.02.
        assertTrue(arm.f_104203_ in -1.58f..-1.02f)
        // The first-person hand takes the same ritual path (through the arm invoker) without failing.
        ItemInHandRenderer().m_109371_(player, 0f, 0f, InteractionHand.MAIN_HAND, 0f, player.mainHandItem, 0f, PoseStack(), { VertexConsumer.Counting() }, 0)
    }
}

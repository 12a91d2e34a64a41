/*
 * Drives love flares in a live world. It covers a heartcore flare's charging display entity, its
 * effects at the climax and the advancements it grants, the client's copy of that display, and
 * dispenser firing gated by the server toggle. The tests that check show effects call
 * LoveFlareShows.clear first so they start from no recorded shows. The toggle test restores the
 * shared config in a finally block so later code sees flares allowed again.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import net.minecraft.world.item.ItemDisplayContext
import io.github.zallenex.hexlove.fx.LoveFlareShows
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.DispenserBlock
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LoveFlareTest {
    /**
     * Two flares by default, so spending one shows as a count of 1.
     */
    private fun flare(f: LoveFlare, n: Int = 2) = ItemStack(HexloveItems.LOVE_FLARES.getValue(f).value, n)

    @Test
    fun `a heartcore flare charges with its display, sets off its show and gives its package at the climax`() {
        LoveFlareShows.clear()
        val world = ContentWorld { flare(LoveFlare.HEARTCORE) }
        // CONSUME is the result when the charge starts.
        assertEquals(InteractionResult.CONSUME, world.use().result)
        world.tick(20)
        // Twenty ticks in, exactly one OpeningHeartDisplay exists, and it uses the GROUND item
        // transform.
        assertEquals(ItemDisplayContext.GROUND, world.level.allEntities().filterIsInstance<OpeningHeartDisplay>().single().itemTransform)
        world.tick(20)
        // By forty ticks the display is gone and one flare has been spent.
        assertEquals(0, world.level.allEntities().count { it is OpeningHeartDisplay })
        assertEquals(1, world.player.mainHandItem.count)
        assertTrue(HexloveAdvancements.has(world.player, "first_flare"))
        // One kind of flare is not enough for all_flares.
        assertFalse(HexloveAdvancements.has(world.player, "all_flares"))

        assertFalse(world.player.hasEffect(MobEffects.GLOWING))
        // A further climaxTick ticks bring the heartcore package of glowing and jump boost.
        world.tick(LoveFlare.HEARTCORE.climaxTick)
        assertTrue(world.player.hasEffect(MobEffects.GLOWING) && world.player.hasEffect(MobEffects.JUMP))
    }

    @Test
    fun `the client's copy of the charging display shows the flare`() {
        val world = ContentWorld { flare(LoveFlare.HEARTCORE) }
        world.use(); world.tick(20)
        // The client joins after the display exists, so it must receive the display on connecting.
        world.host.connectClient()
        try {
            // One client tick lets the joined client handle what the server sent.
            world.host.clientTick()
            val shown = Minecraft.getInstance().level!!.allEntities().filterIsInstance<OpeningHeartDisplay>().single()
            // The client copy's stack must be the heartcore flare item.
            assertTrue(shown.stack.`is`(HexloveItems.LOVE_FLARES.getValue(LoveFlare.HEARTCORE).value))
        } finally {
            world.host.disconnectClient()
        }
    }

    @Test
    fun `a dispenser sets off a flare, and with flares off neither use nor dispenser starts one`() {
        LoveFlareShows.clear()
        val world = ContentWorld { flare(LoveFlare.VOW) }
        val pos = BlockPos(0, 64, 0)
        // This is a fresh DispenserBlock facing east at pos, and the player then stands at 1.5,
        // 64, 0.5, inside the block it faces.
        world.level.setBlockAndUpdate(pos, DispenserBlock(Block.Properties.m_284310_()).defaultBlockState().setValue(BlockStateProperties.f_61372_, Direction.EAST))
        world.player.setPos(1.5, 64.0, 0.5)
        // toggles is the live config object shared by everything in this JVM, so the change is
        // undone in finally.
        val toggles = HexloveServerConfig.config.toggles
        try {
            toggles.allowLoveFlares = false
            assertEquals(InteractionResult.FAIL, world.use().result)
            // With flares off, the dispenser leaves both flares in the stack.
            assertEquals(2, DispenserBlock.dispense(world.level, pos, world.player.mainHandItem).count)
        } finally {
            toggles.allowLoveFlares = true
        }
        // Once flares are allowed again, one flare is dispensed.
        assertEquals(1, DispenserBlock.dispense(world.level, pos, world.player.mainHandItem).count)
        // One tick past the VOW climax, the player standing in front of the dispenser has luck.
        world.tick(LoveFlare.VOW.climaxTick + 1)
        assertTrue(world.player.hasEffect(MobEffects.LUCK))
    }
}

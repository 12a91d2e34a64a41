/*
 * Tests world affection end to end. Using the altar opens its menu and marks the player as
 * attuned. Taming cats fills the menu's charge. Pressing the embrace button then spends all of it
 * on the World's Embrace effect.
 */
package io.github.zallenex.hexlove.worldsoul

import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.menu.WorldSoulAltarMenu
import io.github.zallenex.hexlove.registry.HexloveBlocks
import io.github.zallenex.hexlove.registry.HexloveEffects
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class WorldAffectionTest {
    @Test
    fun `taming animals charges world affection, which the altar spends on the World's Embrace`() {
        val world = ContentWorld()
        val pos = BlockPos(0, 64, 0)
        world.level.setBlockAndUpdate(pos, HexloveBlocks.WORLD_SOUL_ALTAR.value.defaultBlockState())
        // Using the altar block from above must open a WorldSoulAltarMenu as the player's
        // container menu; the cast on the next line relies on it.
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false))
        val menu = world.player.containerMenu as WorldSoulAltarMenu
        assertTrue(WorldAffection.memoryOf(world.player).everAttuned)
        // Before any taming, pressing the embrace button must be refused.
        assertFalse(menu.m_6366_(world.player, WorldSoulAltarMenu.EMBRACE_BUTTON))

        repeat(8) { EntityType.CAT.create(world.level).m_21828_(world.player) }
        // Eight tames must leave the charge at exactly FULL_CHARGE, compared as an Int.
        assertEquals(WorldAffection.FULL_CHARGE.toInt(), menu.charge)
        assertTrue(menu.m_6366_(world.player, WorldSoulAltarMenu.EMBRACE_BUTTON))
        assertTrue(world.player.hasEffect(HexloveEffects.WORLDS_EMBRACE.value))
        assertEquals(1.0, world.player.getAttributeValue(Attributes.f_22286_), "the embrace adds luck")
        // Pressing the button spends the whole charge, back to 0.
        assertEquals(0, menu.charge)
    }
}

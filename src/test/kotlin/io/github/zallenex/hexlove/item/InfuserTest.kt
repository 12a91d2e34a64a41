/*
 * Fills infusers through their menus by quick-moving fuel from the player inventory, then checks
 * how the units split between the flask and the reserve and how spending draws them down. One unit
 * of laudanum is 1_000 in the flask.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.menu.InfuserMenu
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.LaudanumBank
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class InfuserTest {
    @Test
    fun `stocking a brass infuser through its menu fills the flask and a cast is paid from it`() {
        val world = ContentWorld { ItemStack(HexloveItems.BRASS_INFUSER.value) }
        val infuser = world.player.mainHandItem
        // Ten laudanum go in inventory slot 9, which this menu's quick-move index 2 reaches.
        world.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, 10))
        world.use()
        val menu = world.player.containerMenu as InfuserMenu
        // Inventory slot 9 sits right after the two fuel slots.
        menu.m_7648_(world.player, 2)
        // All ten move in: 9 fill the flask to 9_000 and 1 stays in reserve.
        assertEquals(9_000, InfuserData.flask(infuser))
        assertEquals(1, InfuserData.reserveUnits(infuser))
        assertTrue(world.player.inventory.getItem(9).isEmpty)

        // spend takes 2_500 from the infuser the player holds.
        assertTrue(LaudanumBank.spend(world.player, 2_500))
        // 6.5 left in the flask, then the last reserve unit tops it up.
        assertEquals(7_500, InfuserData.flask(infuser))
        assertEquals(0, InfuserData.reserveUnits(infuser))
        // 7_500 in the flask with no reserve cannot cover 8_000, so spend returns false.
        assertEquals(false, LaudanumBank.spend(world.player, 8_000))
    }

    @Test
    fun `a laudanum block is nine units and other items are refused`() {
        val world = ContentWorld { ItemStack(HexloveItems.CRYSTALLIZED_INFUSER.value) }
        // Three blocks at nine units each come to 27 units.
        world.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM_BLOCK.value, 3))
        world.player.inventory.setItem(10, ItemStack(HexloveItems.THREAD_CODEX.value))
        world.use()
        val menu = world.player.containerMenu as InfuserMenu
        // Indexes 4 and 5 are the quick-moves that reach inventory slots 9 and 10 in this menu's
        // layout.
        menu.m_7648_(world.player, 4)
        menu.m_7648_(world.player, 5)
        // The 27 units split as 18 in the flask (18_000) and 9 in reserve.
        assertEquals(18_000, InfuserData.flask(world.player.mainHandItem))
        assertEquals(9, InfuserData.reserveUnits(world.player.mainHandItem))
        // The codex is refused, so slot 10 keeps its single item.
        assertEquals(1, world.player.inventory.getItem(10).count)
    }
}

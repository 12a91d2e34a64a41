/*
 * Checks how AccessoryBeltAccess and AccessoryRingAccess find equipped accessories with and
 * without Curios. It also checks that the spell ring works with a belt worn in the Curios belt
 * slot. Both tests reuse the curios helper, and the second one reuses the client's
 * pickTheRingsOneSpell, so the worn belt must offer exactly one spell.
 */
package io.github.zallenex.hexlove.compat

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.client.pickTheRingsOneSpell
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import top.theillusivec4.curios.api.CuriosApi
import top.theillusivec4.curios.api.SlotContext
import java.util.UUID

class WornBeltRingTest {
    @Test
    fun `a belt in the belt slot and a ring in the ring slot are the worn ones, and without Curios the inventory belt answers`() {
        HexloveFixture.start()
        val server = MinecraftServer()
        val level = ServerLevel(server, Level.OVERWORLD, 1L).also { server.addLevel(it) }
        val player = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "wearer")).also { level.addFreshEntity(it) }
        val worn = ItemStack(HexloveItems.SPELL_BELT.value)
        // A second belt in inventory slot 0, which should answer only when Curios is absent.
        val carried = ItemStack(HexloveItems.SPELL_BELT.value).also { player.inventory.setItem(0, it) }
        val ring = ItemStack(HexloveItems.SOULBOUND_RING.value)
        curios(true) {
            val curios = CuriosApi.getCuriosInventory(player).resolve().get()
            curios.setEquippedCurio(SlotContext("belt", 0, false), worn)
            // A ring equipped with the context flag set to true; equippedRings leaves it out and
            // returns only the stack at ring index 1.
            curios.setEquippedCurio(SlotContext("ring", 0, true), ItemStack(HexloveItems.SOULBOUND_RING.value))
            curios.setEquippedCurio(SlotContext("ring", 1, false), ring)
            // assertSame checks identity: the worn belt must be this very stack, not an equal
            // copy.
            assertSame(worn, AccessoryBeltAccess.wornBelt(player))
            assertEquals(listOf(ring), AccessoryRingAccess.equippedRings(player).map { it.stack })
        }
        curios(false) {
            assertSame(carried, AccessoryBeltAccess.wornBelt(player))
            // Without Curios no rings are reported at all, while the belt lookup falls back to the
            // carried belt.
            assertEquals(emptyList<ItemStack>(), AccessoryRingAccess.equippedRings(player).map { it.stack })
        }
    }

    @Test
    fun `the spell ring offers the worn belt's spell and swaps the cannon's load into the belt`() {
        val host = HexloveFixture.start().startServer().connectClient()
        // Each spell is marked by the int tag n, so it can be traced after the swap.
        fun spell(n: Int) = ItemStack(HexloveItems.WOVEN_SPELL.value).also { it.orCreateTag.putInt("n", n) }
        val serverBelt = ItemStack(HexloveItems.SPELL_BELT.value)
        // The server's player wears and holds them; its client's copy follows.
        curios(true) {
            host.player.inventory.setItem(host.player.inventory.selected, ItemStack(HexloveItems.SPELL_CANNON.value).also { SpellData.loadCannon(it, spell(1)) })
            // The belt's first slot is empty and its second holds spell 2, so the ring shows
            // exactly one sector.
            SpellData.writeBelt(serverBelt, arrayOf(ItemStack.EMPTY, spell(2)))
            CuriosApi.getCuriosInventory(host.player).resolve().get().setEquippedCurio(SlotContext("belt", 0, false), serverBelt)
            // The belt's one spell is the ring's one sector.
            host.pickTheRingsOneSpell()
        }
        // After the pick the cannon holds spell 2, and the belt's second slot holds spell 1, the
        // cannon's previous load.
        assertEquals(2, SpellData.cannonLoaded(host.player.mainHandItem).tag?.getInt("n"))
        assertEquals(1, SpellData.beltContents(serverBelt)[1].tag?.getInt("n"))
    }
}

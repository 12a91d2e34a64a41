package io.github.zallenex.hexlove.compat

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosBeltCompat
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosCompat
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraftforge.fml.ModList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import top.theillusivec4.curios.api.CuriosApi
import top.theillusivec4.curios.api.SlotContext
import java.util.UUID

class WornBeltRingTest {
    private val server = MinecraftServer()
    private val level = ServerLevel(server, Level.OVERWORLD, 1L).also { server.addLevel(it) }

    @Test
    fun `a belt in the belt slot and a ring in the ring slot are the worn ones, and without Curios the inventory belt answers`() {
        HexloveFixture.start()
        val player = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "wearer")).also { level.addFreshEntity(it) }
        val worn = ItemStack(HexloveItems.SPELL_BELT.value)
        val carried = ItemStack(HexloveItems.SPELL_BELT.value).also { player.inventory.setItem(0, it) }
        val ring = ItemStack(HexloveItems.SOULBOUND_RING.value)
        ModList.get().add("curios")
        try {
            ForgeCuriosBeltCompat.init()
            ForgeCuriosCompat.init()
            val curios = CuriosApi.getCuriosInventory(player).resolve().get()
            curios.setEquippedCurio(SlotContext("belt", 0, false), worn)
            curios.setEquippedCurio(SlotContext("ring", 0, true), ItemStack(HexloveItems.SOULBOUND_RING.value))
            curios.setEquippedCurio(SlotContext("ring", 1, false), ring)
            assertSame(worn, AccessoryBeltAccess.wornBelt(player))
            assertEquals(listOf(ring), AccessoryRingAccess.equippedRings(player).map { it.stack })
        } finally { ModList.get().remove("curios") }
        assertSame(carried, AccessoryBeltAccess.wornBelt(player))
        assertEquals(emptyList<ItemStack>(), AccessoryRingAccess.equippedRings(player).map { it.stack })
    }
}

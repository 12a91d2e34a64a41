package io.github.zallenex.hexlove.compat

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.forge.compat.ForgeCarryOnCompat
import io.github.zallenex.hexlove.forge.compat.ForgeCuriosInfuserCompat
import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.LaudanumBank
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraftforge.fml.ModList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import top.theillusivec4.curios.api.CuriosApi
import top.theillusivec4.curios.api.SlotContext
import tschipp.carryon.CarriedEntities
import java.util.UUID

class AccessoryCompatTest {
    private val server = MinecraftServer()
    private val level = ServerLevel(server, Level.OVERWORLD, 1L).also { server.addLevel(it) }
    private fun player(name: String) = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), name)).also { level.addFreshEntity(it) }

    /** Curios loaded for [body] only, as a game with and then without it; the compat installs as common setup does. */
    private fun withCurios(body: () -> Unit) {
        ModList.get().add("curios")
        try { body() } finally { ModList.get().remove("curios") }
    }

    @Test
    fun `an infuser worn in the bracelet slot pays before carried ones, and without Curios the carried one pays`() {
        HexloveFixture.start()
        val player = player("wearer")
        val worn = ItemStack(HexloveItems.BRASS_INFUSER.value).also { InfuserData.setFlask(it, 2000) }
        val carried = ItemStack(HexloveItems.CRYSTALLIZED_INFUSER.value).also { InfuserData.setFlask(it, 2000) }
        player.inventory.setItem(0, carried)
        withCurios {
            ForgeCuriosInfuserCompat.init()
            CuriosApi.getCuriosInventory(player).resolve().get().setEquippedCurio(SlotContext("bracelet", 0, false), worn)
            assertTrue(LaudanumBank.spend(player, 500, announce = false))
            assertEquals(1500 to 2000, InfuserData.flask(worn) to InfuserData.flask(carried))
        }
        assertTrue(LaudanumBank.spend(player, 500, announce = false))
        assertEquals(1500 to 1600, InfuserData.flask(worn) to InfuserData.flask(carried))
    }

    @Test
    fun `a carried entity is reported carried by its carrier alone`() {
        ModList.get().add("carryon")
        ForgeCarryOnCompat.init()
        val carrier = player("carrier")
        val bystander = player("bystander")
        val love = player("love")
        CarriedEntities.pickUp(carrier, love)
        assertTrue(CarriedEntityAccess.isCarriedBy(carrier, love.uuid))
        assertFalse(CarriedEntityAccess.isCarriedBy(bystander, love.uuid))
    }
}

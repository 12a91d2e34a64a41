/*
 * Tests the Curios and Carry On compat paths. The first test checks which laudanum infuser
 * LaudanumBank.spend draws from when one is worn in a bracelet slot and another is carried. The
 * second checks where the bond sync reports a love target before and after it is picked up. The
 * curios helper switches Curios's presence in ModList around a block and restores it afterwards.
 * Each test instance builds its own server, level and players.
 */
package io.github.zallenex.hexlove.compat

import com.mojang.authlib.GameProfile
import dev.architectury.event.events.common.PlayerEvent
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.client.ClientBondState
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
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import top.theillusivec4.curios.api.CuriosApi
import top.theillusivec4.curios.api.SlotContext
import tschipp.carryon.CarriedEntities
import java.util.UUID

/** Runs [body] in a game with Curios or, [loaded] false, without it. The start loads Curios, so common setup set its compat up. */
internal fun curios(loaded: Boolean, body: () -> Unit) {
    // Only the ModList entry changes; the compat set up at start stays registered.
    if (loaded) ModList.get().add("curios") else ModList.get().remove("curios")
    // The finally puts Curios back even if the body throws, so later code sees the same mod list
    // as after start.
    try { body() } finally { ModList.get().add("curios") }
}

class AccessoryCompatTest {
    private val server = MinecraftServer()
    private val level = ServerLevel(server, Level.OVERWORLD, 1L).also { server.addLevel(it) }
    private fun player(name: String) = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), name)).also { level.addFreshEntity(it) }

    @Test
    fun `an infuser worn in the bracelet slot pays before carried ones, and without Curios the carried one pays`() {
        HexloveFixture.start()
        val player = player("wearer")
        // Both infusers start with 2000 in their flask, so either could pay the 500 alone.
        val worn = ItemStack(HexloveItems.BRASS_INFUSER.value).also { InfuserData.setFlask(it, 2000) }
        val carried = ItemStack(HexloveItems.CRYSTALLIZED_INFUSER.value).also { InfuserData.setFlask(it, 2000) }
        player.inventory.setItem(0, carried)
        curios(true) {
            CuriosApi.getCuriosInventory(player).resolve().get().setEquippedCurio(SlotContext("bracelet", 0, false), worn)
            // With Curios present the worn infuser pays: 2000 - 500 leaves 1500, and the carried
            // one keeps 2000.
            assertTrue(LaudanumBank.spend(player, 500, announce = false))
            assertEquals(1500 to 2000, InfuserData.flask(worn) to InfuserData.flask(carried))
        }
        // Without Curios the bracelet slot is ignored. The carried crystallized infuser pays,
        // going from 2000 to 1600, and the worn one keeps its 1500.
        curios(false) { assertTrue(LaudanumBank.spend(player, 500, announce = false)) }
        assertEquals(1500 to 1600, InfuserData.flask(worn) to InfuserData.flask(carried))
    }

    @Test
    fun `the bond sync reports a love target at its own position, and once carried at its carrier's`() {
        HexloveFixture.start()
        val carrier = player("carrier").also { it.setPos(3.0, 64.0, -2.0) }
        val love = player("love").also { it.setPos(9.0, 64.0, 4.0) }
        // A permanent love bond from the carrier to the other player gives the sync a target to
        // report.
        getBonds(carrier).love = LoveBond(love.uuid, 0L, permanent = true)
        // Firing PLAYER_JOIN for the carrier runs the bond sync; the lambda then reads the
        // position the sync left in ClientBondState.
        val join = { PlayerEvent.PLAYER_JOIN.invoker().join(carrier); ClientBondState.targetPosition }
        assertEquals(love.position(), join())
        // Once Carry On holds the love target, the reported position is the carrier's (3, 64, -2)
        // rather than the target's (9, 64, 4).
        CarriedEntities.pickUp(carrier, love)
        assertEquals(carrier.position(), join())
    }
}

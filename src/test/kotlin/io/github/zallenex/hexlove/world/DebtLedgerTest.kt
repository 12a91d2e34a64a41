/*
 * Tests the debt ledger kept in HexloveWorldData on a HexWorld: a loaded debtor pays its debts to
 * its creditor in health, and a recorded debt survives a save of the level's data storage.
 */
package io.github.zallenex.hexlove.world

import io.github.zallenex.hexlove.casting.HexWorld
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DebtLedgerTest {
    private val world = HexWorld()
    private val data = HexloveWorldData.get(world.server)

    @Test
    fun `a loaded debtor pays in health and its creditor is healed by what was paid`() {
        val debtor = world.beast(2.0)
        world.player.setHealth(10f)
        data.addDebt(debtor.uuid, 4f, world.player.uuid, 0L)
        data.addDebt(debtor.uuid, 2f, world.player.uuid, 5L)
        // Debts of 4 and 2 to the same creditor add up to 6, so the debtor ends at 14, the player
        // rises from 10 to 16, and 0 is left owed.
        DebtLedger.settleLoaded(world.level)
        assertEquals(14f, debtor.health)
        assertEquals(16f, world.player.health)
        assertEquals(0f, data.debtOf(debtor.uuid))
    }

    @Test
    fun `a debt outlives a world save`() {
        data.addDebt(world.player.uuid, 3f, world.player.uuid, 7L)
        world.level.dataStorage.save()
        // The debt is read back through a fresh get after the save and must hold the same 3f,
        // creditor and 7L that addDebt was given.
        assertEquals(HexloveWorldData.Debt(3f, world.player.uuid, 7L), HexloveWorldData.get(world.server).debts[world.player.uuid])
    }
}

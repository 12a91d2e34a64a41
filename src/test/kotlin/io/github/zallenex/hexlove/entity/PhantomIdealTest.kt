/*
 * Manifests a phantom ideal 4 blocks along x, set to expire 40 game ticks from now. attractNearby
 * bonds a beast 10 blocks out but not one 30 blocks out, and the bonded beast then walks to within
 * 3 blocks of the ideal. The ideal must still exist after 39 ticks and be removed on the 40th.
 */
package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.bond.PhantomIdealState
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.casting.HexWorld
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PhantomIdealTest {
    private val world = HexWorld()

    @Test
    fun `the ideal draws the mobs around it to itself and fades at its expiry`() {
        val near = world.beast(10.0)
        val far = world.beast(30.0)
        val expiresAt = world.level.gameTime + 40
        val ideal = HexloveEntities.PHANTOM_IDEAL.value.create(world.level)
        ideal.manifest(world.player, Vec3(4.0, 0.0, 0.0), expiresAt)
        world.level.addFreshEntity(ideal)
        ideal.attractNearby()

        // The near beast's bond records the ideal's UUID and the expiry tick.
        assertEquals(PhantomIdealState(ideal.uuid, expiresAt), getBonds(near).phantomIdeal)
        assertNull(getBonds(far).phantomIdeal)
        // 39 ticks reach gameTime + 39, one short of expiresAt, so the ideal still stands; the
        // next tick reaches it and removes it.
        repeat(39) { world.level.tick() }
        assertTrue(near.distanceTo(ideal) < 3.0, "drawn to the ideal: ${near.distanceTo(ideal)}")
        assertFalse(ideal.isRemoved)
        world.level.tick()
        assertTrue(ideal.isRemoved)
    }
}

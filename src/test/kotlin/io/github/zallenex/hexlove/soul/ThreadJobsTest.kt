package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** The soul-thread jobs as the player reaches them: strikes with the fork and the trocar, then the level's ticks. */
class ThreadJobsTest {
    private fun <T : Mob> ContentWorld.spawn(type: EntityType<T>, x: Double) =
        type.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }

    /** Moves the first filled thread in the inventory into the off hand, as a player readies an implant. */
    private fun ContentWorld.readyThread() {
        val inv = player.inventory
        val slot = (0 until inv.containerSize).first { inv.getItem(it).`is`(HexloveItems.SOUL_THREAD.value) }
        player.setItemInHand(InteractionHand.OFF_HAND, inv.getItem(slot))
        inv.setItem(slot, ItemStack.EMPTY)
    }

    @Test
    fun `the fork draws a thread and implants it back, as a graft, or as a deranging graft with delirium fits`() {
        val world = ContentWorld { ItemStack(HexloveItems.RESONANCE_TUNING_FORK.value) }
        val hen = world.spawn(EntityType.CHICKEN, 2.0)
        val golem = world.spawn(EntityType.SNOW_GOLEM, -2.0)
        getBonds(hen).soulIntegrity = 70
        world.player.attack(hen)
        assertNotNull(ThreadStore.hollow(hen))
        assertEquals(hen.maxHealth, hen.health, "the strike draws the thread instead of hitting")
        val drawn = world.player.inventory.getItem(1)
        assertEquals(ResourceLocation("minecraft", "chicken"), ThreadData.donorId(drawn))
        assertEquals(70 to setOf(Desire.HERD, Desire.PANIC_WHEN_HURT), ThreadData.integrity(drawn) to ThreadData.desires(drawn))

        world.readyThread()
        world.player.isShiftKeyDown = true
        world.player.attack(hen)
        assertNull(ThreadStore.hollow(hen), "its own thread restores it")
        assertTrue(world.player.offhandItem.`is`(HexloveItems.AMETHYST_JAR.value))

        world.player.isShiftKeyDown = false
        getBonds(hen).soulIntegrity = 30
        world.player.attack(hen)
        world.player.attack(golem)
        world.readyThread()
        world.player.isShiftKeyDown = true
        world.player.attack(golem)
        val graft = ThreadStore.graft(golem)!!
        assertEquals(ResourceLocation("minecraft", "chicken") to true, graft.donor to graft.unstable)
        world.tick(1)
        assertNotNull(DeliriumTicker.currentDiet(golem), "a fit has begun")
    }

    @Test
    fun `the trocar's trance burns laudanum, breaks when it runs out and past 16 blocks`() {
        val world = ContentWorld { ItemStack(HexloveItems.TROCAR.value) }
        val laudanum = { n: Int -> world.player.inventory.setItem(1, ItemStack(HexloveItems.LAUDANUM.value, n)) }
        laudanum(1)
        val hen = world.spawn(EntityType.CHICKEN, 2.0)
        world.player.attack(hen)
        assertEquals(world.player.uuid, ThreadStore.trance(hen)?.holder)
        world.tick(100)
        assertTrue(world.player.inventory.getItem(1).isEmpty, "a tended trance spends a unit every 100 ticks")
        assertNotNull(ThreadStore.trance(hen))
        world.tick(100)
        assertNull(ThreadStore.trance(hen))

        laudanum(4)
        val golem = world.spawn(EntityType.SNOW_GOLEM, -2.0)
        world.player.attack(golem)
        assertNotNull(ThreadStore.trance(golem))
        golem.setPos(-20.0, 0.0, 0.0)
        world.tick(1)
        assertNull(ThreadStore.trance(golem))
    }

    @Test
    fun `an animal in love with a player walks right up to it`() {
        val world = ContentWorld()
        val hen = world.spawn(EntityType.CHICKEN, 12.0)
        BondStore.setLove(hen, LoveBond(world.player.uuid, 0L, permanent = true))
        world.tick(200)
        assertTrue(hen.distanceTo(world.player) < 2f, "${hen.distanceTo(world.player)}")
    }
}

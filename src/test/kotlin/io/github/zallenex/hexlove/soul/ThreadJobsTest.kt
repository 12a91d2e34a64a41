/*
 * Plays out the soul-thread tools through a ContentWorld player: fork strikes that draw and
 * implant threads, trocar strikes that start laudanum-fed trances, the client's cable render, and
 * a loving animal's approach. Each test builds its world with a chosen item in hand, spawns mobs
 * along the x axis, then runs ticks and checks ThreadStore, the inventory or positions.
 * readyThread moves a drawn thread into the off hand, and the next strike made while sneaking
 * implants it.
 */
package io.github.zallenex.hexlove.soul

import com.mojang.blaze3d.vertex.VertexConsumer
import io.github.zallenex.hexlove.behavior.BehaviorController
import io.github.zallenex.hexlove.behavior.BehaviorKind
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.TrocarItem
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** The soul-thread jobs as the player reaches them: strikes with the fork and the trocar, then the level's ticks. */
class ThreadJobsTest {
    /**
     * Sets the position before adding the mob, so it enters the level at the x the test expects.
     */
    private fun <T : Mob> ContentWorld.spawn(type: EntityType<T>, x: Double) =
        type.create(level).also { it.setPos(x, 0.0, 0.0); level.addFreshEntity(it) }

    /** Moves the first filled thread in the inventory into the off hand, as a player readies an implant. */
    private fun ContentWorld.readyThread() {
        val inv = player.inventory
        // first() throws if no soul thread is present, so the test fails rather than implanting
        // nothing.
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
        // A strike with the fork draws the hen's thread and leaves it hollow at full health.
        assertEquals(hen.maxHealth, hen.health, "the strike draws the thread instead of hitting")
        // The drawn thread lands in inventory slot 1.
        val drawn = world.player.inventory.getItem(1)
        assertEquals(ResourceLocation("minecraft", "chicken"), ThreadData.donorId(drawn))
        // The thread keeps the hen's integrity of 70 and a chicken's desires of herding and panic
        // when hurt.
        assertEquals(70 to setOf(Desire.HERD, Desire.PANIC_WHEN_HURT), ThreadData.integrity(drawn) to ThreadData.desires(drawn))

        world.readyThread()
        // Sneaking turns the next strike into an implant of the off-hand thread: the hen's own
        // thread restores it, and the off hand is left holding an amethyst jar.
        world.player.isShiftKeyDown = true
        world.player.attack(hen)
        assertNull(ThreadStore.hollow(hen), "its own thread restores it")
        assertTrue(world.player.offhandItem.`is`(HexloveItems.AMETHYST_JAR.value))

        world.player.isShiftKeyDown = false
        // The hen drops to integrity 30 before its thread is drawn again, and the graft made from
        // that thread is later reported unstable.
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
        // Polls for up to 2000 ticks until one of the golem's delirium goals is running in its
        // goal selector, and any() stops at the first tick that finds one.
        val fitGoalRuns = (1..2000).any {
            world.tick(1)
            BehaviorController.goals(golem, BehaviorKind.DELIRIUM).any { goal -> golem.goalSelector.availableGoals.any { it.goal === goal && it.isRunning } }
        }
        assertTrue(fitGoalRuns, "the hollow golem's fits drive it once grafted")
    }

    @Test
    fun `a hollow golem grafted with a hen's thread follows the hen's food`() {
        val world = ContentWorld { ItemStack(HexloveItems.RESONANCE_TUNING_FORK.value) }
        val golem = world.spawn(EntityType.SNOW_GOLEM, -6.0)
        // Drawing the hen's thread and then the golem's leaves the golem hollow, and the sneaking
        // strike then grafts the hen's thread into it.
        world.player.attack(world.spawn(EntityType.CHICKEN, 2.0))
        world.player.attack(golem)
        world.readyThread()
        world.player.isShiftKeyDown = true
        world.player.attack(golem)
        // With this item in the off hand, 100 ticks must bring the grafted golem within 3 blocks
        // of the player.
        world.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack(Items.f_42404_))
        world.tick(100)
        assertTrue(golem.distanceTo(world.player) < 3f, "${golem.distanceTo(world.player)}")
    }

    @Test
    fun `the trocar's trance burns laudanum, breaks when it runs out and past 16 blocks`() {
        val world = ContentWorld { ItemStack(HexloveItems.TROCAR.value) }
        // Overwrites slot 1 with n units of laudanum.
        val laudanum = { n: Int -> world.player.inventory.setItem(1, ItemStack(HexloveItems.LAUDANUM.value, n)) }
        laudanum(1)
        val hen = world.spawn(EntityType.CHICKEN, 2.0)
        world.player.attack(hen)
        assertEquals(world.player.uuid, ThreadStore.trance(hen)?.holder)
        // After 100 ticks the single unit is spent but the trance holds, and after another 100
        // with nothing left it breaks.
        world.tick(100)
        assertTrue(world.player.inventory.getItem(1).isEmpty, "a tended trance spends a unit every 100 ticks")
        assertNotNull(ThreadStore.trance(hen))
        world.tick(100)
        assertNull(ThreadStore.trance(hen))

        laudanum(4)
        val golem = world.spawn(EntityType.SNOW_GOLEM, -2.0)
        world.player.attack(golem)
        assertNotNull(ThreadStore.trance(golem))
        // Moving the golem to x=-20 takes it past the 16-block limit, so one tick must end the
        // trance.
        golem.setPos(-20.0, 0.0, 0.0)
        world.tick(1)
        assertNull(ThreadStore.trance(golem))

        // A pocketed trocar drops its tether once its mob is gone.
        val second = world.spawn(EntityType.SNOW_GOLEM, 2.0)
        world.tick(20)
        world.player.attack(second)
        val trocar = world.player.mainHandItem
        // The struck mob's id is recorded on the trocar itself.
        assertEquals(second.uuid, TrocarItem.tetheredMob(trocar))
        // Selecting slot 2 takes the trocar out of the hand, so the next tick must clear its
        // tether from the pocket once the mob is discarded.
        world.player.inventory.selected = 2
        second.discard()
        world.tick(1)
        assertNull(TrocarItem.tetheredMob(trocar))
    }

    @Test
    fun `the client draws the cable from a tranced mob to its holder`() {
        val world = ContentWorld { ItemStack(HexloveItems.TROCAR.value) }
        world.player.inventory.setItem(1, ItemStack(HexloveItems.LAUDANUM.value, 4))
        world.host.connectClient()
        val hen = world.spawn(EntityType.CHICKEN, 2.0)
        // Captures the vertex sink for the cable render type as a counting consumer, so the test
        // can measure how many vertices a frame adds.
        val sink = Minecraft.getInstance().renderBuffers().bufferSource().m_6299_(RenderType.m_110458_(ResourceLocation("cable"))) as VertexConsumer.Counting
        // Runs one client tick and one frame, and returns only the vertices added during that
        // frame.
        val drawn = { world.host.clientTick(); val before = sink.vertices; world.host.renderFrame(); sink.vertices - before }
        // No trance exists yet, so the frame draws no cable.
        assertEquals(0, drawn())
        world.player.attack(hen)
        world.tick(1)
        assertTrue(drawn() > 0)
        world.host.disconnectClient()
    }

    @Test
    fun `an animal in love with a player walks right up to it`() {
        val world = ContentWorld()
        val hen = world.spawn(EntityType.CHICKEN, 12.0)
        // A permanent love bond toward the player, after which 200 ticks must bring the hen from
        // x=12 to within 2 blocks.
        BondStore.setLove(hen, LoveBond(world.player.uuid, 0L, permanent = true))
        world.tick(200)
        assertTrue(hen.distanceTo(world.player) < 2f, "${hen.distanceTo(world.player)}")
    }
}

/*
 * Checks on a started server level that the bond and graft state stored on mobs changes how they
 * move, whom they attack and what they seek. Each test places snow golems, players or other mobs
 * along the x axis at y 64. It sets state through BondStore, ThreadStore or getBonds, ticks the
 * level, and then asserts on distances, targets, health, water or particles. The tests use
 * separate x ranges (0 to 80, 200, 400, 600), so one test's entities stay far from another's.
 */
package io.github.zallenex.hexlove.behavior

import com.mojang.authlib.GameProfile
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.behavior.goals.DetonateGoal
import io.github.zallenex.hexlove.behavior.goals.SeekShelterGoal
import io.github.zallenex.hexlove.behavior.goals.ShunGoal
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.bond.JealousyState
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.config.HexloveServerConfig
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class BehaviorGoalsTest {
    /**
     * JUnit 5 creates a new test instance for each test method by default, so each test starts its
     * own server and level.
     */
    private val host = HexloveFixture.start().startServer()
    private val server = host.server
    private val level = host.level

    private fun golem(x: Double) = EntityType.SNOW_GOLEM.create(level).also { it.setPos(x, 64.0, 0.0); level.addFreshEntity(it) }
    /**
     * A random UUID gives every player made here a distinct identity.
     */
    private fun player(x: Double) = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "p")).also { it.setPos(x, 64.0, 0.0); level.addFreshEntity(it) }

    @Test
    fun `a love bond makes the mob follow its lover beyond the pull distance and stop at it`() {
        val love = HexloveServerConfig.config.love
        // The lover starts 8 blocks past the pull distance, so the mob has to cover ground to
        // reach it.
        val lover = player(love.pullDistance + 8)
        val mob = golem(0.0)
        BondStore.setLove(mob, LoveBond(lover.uuid, 0L, permanent = true))
        repeat(100) { level.tick() }
        // The mob must end within 1.5 blocks short of the stop point. Worked example: a follow
        // distance of 6 sets the stop point at 3, and any distance in (1.5, 3] passes.
        val stop = love.followDistance * 0.5
        val reached = mob.distanceTo(lover)
        assertTrue(reached <= stop && reached > stop - 1.5, "stopped at half the follow distance: $reached")
        repeat(40) { level.tick() }
        // Forty more ticks must leave the distance unchanged to within 1e-6, so the mob stays put
        // once it has reached the stop point.
        assertEquals(reached, mob.distanceTo(lover), 1e-6f)
    }

    @Test
    fun `jealousy guards the beloved against whoever comes near`() {
        val radius = HexloveServerConfig.config.jealousy.guardRadius
        val beloved = player(0.0)
        val mob = golem(2.0)
        // The rival starts three guard radii away, well outside the guarded zone.
        val rival = golem(-3 * radius)
        // The state is written straight into the bonds, not through a BondStore setter, and
        // restoreBehavior is called before any tick.
        getBonds(mob).jealousy = JealousyState(beloved.uuid, 1000L)
        BondStore.restoreBehavior(mob)
        repeat(10) { level.tick() }
        assertNull(mob.target, "nobody near the beloved yet")

        // The rival is moved to half the radius from the beloved, on the side away from the guard.
        // That puts it inside the zone.
        rival.setPos(-radius / 2, 64.0, 0.0)
        repeat(40) { level.tick() }
        assertSame(rival, mob.target)
        assertTrue(rival.health < rival.maxHealth, "the rival is struck")
    }

    @Test
    fun `a graft's desires install their goals`() {
        val donor = ResourceLocation("minecraft", "creeper")
        // The three golems stand 40 blocks apart. Each gets a creeper graft with exactly one
        // desire.
        val drive = golem(0.0).also { ThreadStore.setGraft(it, GraftState(donor, setOf(Desire.DETONATE), 80)) }
        val fear = golem(40.0).also { ThreadStore.setGraft(it, GraftState(donor, setOf(Desire.FEAR_PLAYER), 80)) }
        val place = golem(80.0).also { ThreadStore.setGraft(it, GraftState(donor, setOf(Desire.SEEK_SHELTER), 80)) }
        assertTrue(BehaviorController.goals(drive, BehaviorKind.GRAFT).any { it is DetonateGoal })
        assertTrue(BehaviorController.goals(fear, BehaviorKind.GRAFT).any { it is ShunGoal })
        assertTrue(BehaviorController.goals(place, BehaviorKind.GRAFT).any { it is SeekShelterGoal })

        // The player stands 6 blocks from the detonating golem and 34 from the fearful one.
        player(6.0)
        repeat(80) { level.tick() }
        // The check passes if any particle emitted in the level has the options f_123762_.
        assertTrue(level.particles.any { it.options() == ParticleTypes.f_123762_ }, "the detonator closed in and swelled")
    }

    @Test
    fun `a water seeker passes the nearer lava for water, and a sun-shunning hunter strikes only out of the sun`() {
        val seeker = golem(200.0).also { ThreadStore.setGraft(it, GraftState(ResourceLocation("minecraft", "drowned"), setOf(Desire.SEEK_WATER), 80)) }
        // Lava is placed 2 blocks from the seeker and water 5 blocks away on the other side.
        // Standing in water afterwards shows it passed the nearer lava.
        level.setBlockAndUpdate(BlockPos(202, 64, 0), Blocks.LAVA.defaultBlockState())
        level.setBlockAndUpdate(BlockPos(195, 64, 0), Blocks.WATER.defaultBlockState())
        repeat(100) { level.tick() }
        assertTrue(seeker.isInWater, "the seeker stands in the water")

        // This iron golem gets a zombie graft that both hunts players and seeks shade. Its prey
        // stands 3 blocks away.
        EntityType.IRON_GOLEM.create(level).also { it.setPos(400.0, 64.0, 0.0); level.addFreshEntity(it) }
            .also { ThreadStore.setGraft(it, GraftState(ResourceLocation("minecraft", "zombie"), setOf(Desire.HUNT_PLAYER, Desire.SEEK_SHADE), 80)) }
        val prey = player(403.0)
        repeat(100) { level.tick() }
        assertEquals(prey.maxHealth, prey.health, "no hunt in the sun")
        // The stone row at y 70 covers x 395 to 410, so it roofs both the hunter at 400 and the
        // prey at 403.
        for (x in 395..410) level.setBlockAndUpdate(BlockPos(x, 70, 0), Blocks.STONE.defaultBlockState())
        repeat(100) { level.tick() }
        assertTrue(prey.health < prey.maxHealth, "the hunt starts under a roof")
    }

    @Test
    fun `a hopping gold hoarder hops toward the gold`() {
        val slime = EntityType.SLIME.create(level).also { it.setPos(600.0, 64.0, 0.0); level.addFreshEntity(it) }
        ThreadStore.setGraft(slime, GraftState(ResourceLocation("minecraft", "piglin"), setOf(Desire.HOARD_GOLD), 80))
        // The gold item lies 6 blocks west of the slime. After 20 ticks the slime must be within 4
        // blocks of it.
        val gold = ItemEntity(level, 594.0, 64.0, 0.0, ItemStack(Items.f_42417_)).also { level.addFreshEntity(it) }
        repeat(20) { level.tick() }
        assertTrue(slime.distanceTo(gold) < 4.0, "the slime closed in: ${slime.distanceTo(gold)}")
    }
}

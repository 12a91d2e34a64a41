/*
 * Checks lasting effects that single threads leave: fever, parasite, sneeze, drowning, hoglin
 * pellets, harpoon pull and goat ram. It reuses armed, post and t from the cannon tests in this
 * package. Walker is used where the mob must slide with its motion, which a Post does not. Each
 * block arms a fresh world, casts with use, ticks, then checks targets, effects, health, positions
 * or sounds.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.core.BlockPos
import io.github.zallenex.hexlove.registry.HexloveEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A mob that slides with its motion (a Post stays put). */
private class Walker(level: Level) : PathfinderMob(EntityType.IRON_GOLEM, level)

class SpellMechanicsTest {
    @Test
    fun `fever clears a hostile's target and bursts, a parasite detonates on later hurts, a sneeze snots its victim and neighbours`() {
        // Zombified piglin touch: the fevered mob drops its target each tick, then bursts in fire when the fever ends.
        armed(t("zombified_piglin")).run {
            val mob = post(2.0)
            mob.setTarget(player)
            // Two ticks after the cast, the target set just before must already be gone.
            use(); tick(2)
            assertNull(mob.target)
            val before = mob.health
            // Ticking 40 past FEVER_TICKS makes sure the end-of-fever burst has happened.
            tick(SpellFever.FEVER_TICKS + 40)
            assertTrue(mob.isOnFire && mob.health < before)
        }
        // Endermite thread: each later hurt of the parasite's host adds the catalyst damage.
        armed(t("zombie", false), t("endermite")).run {
            val mob = post(2.0)
            use(); tick(20)
            val before = mob.health
            mob.hurt(level.damageSources().generic(), 1f)
            // The loss must be exactly the 1 dealt plus CATALYST_DAMAGE, so the parasite adds its
            // damage once per hurt and nothing more.
            assertEquals(before - 1f - SpellParasite.CATALYST_DAMAGE, mob.health)
        }
        // Panda thread: the touched mob sneezes after its wind-up, snotting itself and a mob beside it.
        armed(t("zombie", false), t("panda")).run {
            // beside stands 1 block off in x, close enough to catch the sneeze.
            val mob = post(2.0); val beside = post(2.0, 1.0)
            use(); tick(PandaSneeze.WIND_UP_TICKS + 2)
            assertTrue(mob.hasEffect(HexloveEffects.SNOTTED.value))
            assertTrue(beside.hasEffect(HexloveEffects.SNOTTED.value) && beside.health < beside.maxHealth)
        }
    }

    @Test
    fun `drowning hurts only from a wet caster, hoglin point-blank pellets stun, a harpoon reels caster and mob together until they meet`() {
        // Drowned thread: the touched mob takes drowning damage over time only when the caster stands in water.
        for (wet in listOf(false, true)) armed(t("zombie", false), t("drowned")).run {
            // Water is placed at the player's own block, so the caster stands in it.
            if (wet) level.setBlockAndUpdate(player.blockPosition(), Blocks.WATER.defaultBlockState())
            val mob = post(2.0)
            use(); tick(2)
            val before = mob.health
            tick(60)
            // At least 3 health lost over 60 ticks is required when wet and ruled out when dry.
            assertEquals(wet, mob.health <= before - 3f)
        }
        // Hoglin shotgun: enough pellets into a close mob stun it (its target cleared); a far one keeps its target.
        armed(t("hoglin")).run {
            // Only the mob at 2.5 blocks is close enough to take enough pellets; the one at 20
            // blocks keeps its target.
            val near = post(2.5); val far = post(20.0)
            near.setTarget(player); far.setTarget(player)
            use(); tick(20)
            assertNull(near.target)
            assertEquals(player, far.target)
        }
        // Cave spider thread: a bolt that strikes a mob reels the caster and the mob toward each other until they meet, then stops pulling.
        armed(t("pig", false), t("cave_spider")).run {
            // A Walker 10 blocks ahead, so the pull can actually move it.
            val mob = Walker(level).also { it.setPos(0.0, 0.0, 10.0); level.addFreshEntity(it) }
            use(); tick(17)
            // After 17 ticks the caster has passed z 4, the mob is short of z 7, and they are
            // within 2 blocks of each other.
            assertTrue(player.z > 4.0 && mob.z < 7.0 && player.distanceTo(mob) < 2f)
            // Arrived: the pull has stopped, so friction alone slows the caster.
            val speed = player.deltaMovement.z
            // One more tick must lower the caster's z speed, which a pull still running would not
            // do.
            tick(1)
            assertTrue(player.deltaMovement.z < speed)
        }
    }

    @Test
    fun `a goat ram drives its target into a wall with a crack`() {
        // With a stone wall across x -2 to 2 at z 6, and again without it: the crack sound must be
        // heard only when the wall is there.
        for (wall in listOf(false, true)) armed(t("goat")).run {
            if (wall) for (x in -2..2) level.setBlock(BlockPos(x, 0, 6), Blocks.STONE.defaultBlockState(), 3)
            val mob = Walker(level).also { it.setPos(0.0, 0.0, 2.0); level.addFreshEntity(it) }
            use(); tick(40)
            assertEquals(wall, level.sounds.any { it.sound == HexloveSounds.GOAT_HORN_CRACK.value })
            // A z below 6 shows the wall stopped the mob in front of it.
            if (wall) assertTrue(mob.z < 6.0)
        }
    }
}

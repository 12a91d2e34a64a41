/*
 * Runs the spell cannon end to end in a ContentWorld. armed loads a woven spell into a held cannon
 * and puts loose laudanum in slot 9, and post stands a mob at a point along +z. Each test then
 * calls use and tick, and checks entities, health, effects or the laudanum count. The tests cover
 * payment and fizzling, the reach of each form, charge timing, cost discounts and lasting hit
 * effects. Post, t, armed and post are internal so the other cast tests in this package reuse
 * them.
 */
package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveEffects
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A mob that stays where it is put, so knockback does not carry it out of reach between hits. */
internal class Post(level: Level) : PathfinderMob(EntityType.IRON_GOLEM, level) {
    override fun m_8107_() {}
}

/**
 * Every thread from this helper has integrity 100, so callers choose only the donor and whether
 * its hooks are on.
 */
internal fun t(path: String, hooks: Boolean = true) = WovenThread(ResourceLocation("minecraft", path), 100, hooks)

/** A world whose player holds a cannon loaded with [core] and [mods] and carries [laudanum] loose laudanum. */
internal fun armed(core: WovenThread, vararg mods: WovenThread, laudanum: Int = 64) = ContentWorld {
    val woven = ItemStack(HexloveItems.WOVEN_SPELL.value)
    // The spell goes into a woven-spell item first, and that item is what loadCannon puts into the
    // cannon; also returns the cannon stack as the block's value.
    Spell.write(woven, SpellWeaving.weave(core, mods.toList(), "a", null))
    ItemStack(HexloveItems.SPELL_CANNON.value).also { SpellData.loadCannon(it, woven) }
}.also { it.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, laudanum)) }

/**
 * Every post stands at y 0, and x defaults to 0, which puts it on the +z line the player looks
 * along.
 */
internal fun ContentWorld.post(z: Double, x: Double = 0.0) = Post(level).also { it.setPos(x, 0.0, z); level.addFreshEntity(it) }

class SpellCannonTest {
    /**
     * Slot 9 is where armed puts the laudanum, so this count falls by whatever casts have paid.
     */
    private val ContentWorld.laudanum get() = player.inventory.getItem(9).count

    @Test
    fun `firing a loaded cannon pays laudanum and its bolt hurts and knocks back a mob ahead`() {
        val world = armed(t("pig"), laudanum = 5)
        // Six blocks ahead, within reach of the bolt.
        val mob = world.post(6.0)
        world.use()
        assertTrue(world.level.allEntities().any { it is SpellBoltEntity })
        assertTrue(world.laudanum < 5)
        // Twenty ticks give the bolt time to hit. A Post does not move on its own, so positive z
        // velocity afterwards can only come from knockback away from the player.
        world.tick(20)
        assertTrue(mob.health < mob.maxHealth)
        assertTrue(mob.deltaMovement.z > 0.0)
        // The pig core's hit hook leaves a mud area where the bolt struck.
        assertTrue(world.level.allEntities().any { it is SpellAreaEntity && it.kindOrdinal == AreaKind.PIG_MUD.ordinal })
    }

    @Test
    fun `without laudanum the cannon fizzles and launches nothing`() {
        val world = armed(t("pig"), laudanum = 0)
        world.use()
        assertFalse(world.level.allEntities().any { it is SpellBoltEntity })
        // An empty stock must stay at 0, with nothing taken and no bolt launched.
        assertEquals(0, world.laudanum)
    }

    @Test
    fun `touch, beam, aura and rain each spare a mob beyond their reach and hit one within it`() {
        // The core's donor gives the form (its hooks off): in reach, then out of reach, along the player's look (+z).
        for ((core, inZ, outZ) in listOf(Triple("zombie", 2.5, 7.0), Triple("sheep", 8.0, 22.0), Triple("creeper", 3.0, 7.0), Triple("cod", 24.0, 34.0))) {
            val world = armed(t(core, false))
            // The far mob is placed and cast at alone, so no nearer target can absorb that cast.
            // The near one is added only for the second cast, and each cast gets 100 ticks to
            // finish.
            val far = world.post(outZ)
            world.use(); world.tick(100)
            val near = world.post(inZ)
            world.use(); world.tick(100)
            // The core name is the failure message, so a failing assertion names the form.
            assertEquals(far.maxHealth, far.health, core)
            assertTrue(near.health < near.maxHealth, core)
        }
    }

    @Test
    fun `holding a chargeable spell for its charge ticks casts it charged, an early release uncharged`() {
        val world = armed(t("pillager"))
        // Each shot places a fresh mob at z 6, holds use for held ticks, releases, and returns the
        // damage dealt. Discarding the mob keeps it out of the next shot.
        fun shot(held: Int): Float {
            val mob = world.post(6.0)
            world.use(); world.tick(held)
            world.player.releaseUsingItem(); world.tick(20)
            return (mob.maxHealth - mob.health).also { mob.discard() }
        }
        // One tick short of BASE_CHARGE_TICKS still fires, but uncharged. The charged shot must
        // deal exactly twice that damage, so no other change in damage between the shots can pass.
        val early = shot(Spell.BASE_CHARGE_TICKS - 1)
        assertTrue(early > 0f)
        // The pillager's hit doubles the damage of a charged shot only.
        assertEquals(2 * early, shot(Spell.BASE_CHARGE_TICKS))
    }

    @Test
    fun `merchant stacks won by a villager's touches lower the next casts' cost`() {
        // Cost 3: 3000 debt, less 500 per stack, paid in whole loose units.
        val world = armed(t("villager"), t("villager", false), t("villager", false), laudanum = 10)
        // Only the core villager has hooks on; the two mods add cost but, with hooks off, win no
        // stacks. The post at 2 blocks is within touch reach.
        world.post(2.0)
        repeat(3) { world.use(); world.tick(11) }
        // The three casts pay 3, 3 and then 2: the first pays full price, and the stacks won by
        // earlier touches only save a whole unit by the third.
        assertEquals(10 - 3 - 3 - 2, world.laudanum)
    }

    @Test
    fun `bleed ticks out, plague spreads to a neighbour, overload stacks and lapses, a molten puddle burns others and speeds its caster`() {
        // Glow squid aura: a 600-tick bleed of 0.5 every 100 ticks, after the aura itself has gone.
        armed(t("glow_squid")).run {
            val mob = post(3.0)
            use(); tick(150)
            val before = mob.health
            tick(400)
            // Four pulses of 0.5 land within these 400 ticks, 2 health in all.
            assertEquals(before - 2f, mob.health)
            tick(200)
            // The cast now lies 750 ticks back, more than the 600-tick bleed, so health must hold.
            assertEquals(before - 2f, mob.health)
        }
        // Zombie villager touch: the plague weakens and spreads within 1.5 blocks of its victim.
        armed(t("zombie_villager")).run {
            // The neighbour sits 0.5 along z and 1 along x from the victim, about 1.12 blocks and
            // so inside the 1.5-block spread. The stranger is 6 blocks off in x.
            post(2.0); val neighbour = post(2.5, 1.0); val stranger = post(2.0, 6.0)
            use(); tick(20)
            assertTrue(neighbour.hasEffect(HexloveEffects.PLAGUE.value))
            assertTrue(neighbour.hasEffect(MobEffects.WEAKNESS) && !neighbour.hasEffect(MobEffects.DAMAGE_BOOST))
            assertFalse(stranger.hasEffect(HexloveEffects.PLAGUE.value))
        }
        // Donkey touch: each hit adds an overload stack (slowness one level higher), which lapses when left alone.
        armed(t("donkey")).run {
            val mob = post(2.0)
            // The second use comes 11 ticks after the first, and one more tick lets it land. Two
            // stacks give amplifier 1, that is slowness II.
            use(); tick(11); use(); tick(1)
            assertEquals(1, mob.getEffect(MobEffects.MOVEMENT_SLOWDOWN).amplifier)
            // 205 ticks with no further hits let the whole effect lapse, not just one level of it.
            tick(205)
            assertFalse(mob.hasEffect(MobEffects.MOVEMENT_SLOWDOWN))
        }
        // A strider thread leaves molten gel along its bolt's path: it burns others standing in it and speeds its caster.
        armed(t("pig", false), t("strider")).run {
            // Stone at y -1 under block column x -1, z 0 to 12. The inside post and the player are
            // later put at x -0.3, which lies in that column, while the outside post stands at x
            // 3.
            for (z in 0..12) level.setBlockAndUpdate(BlockPos(-1, -1, z), Blocks.STONE.defaultBlockState())
            use(); tick(30)
            val inside = post(5.0, -0.3); val outside = post(5.0, 3.0)
            // Moving the caster into the gel and ticking twice shows that the gel speeds its
            // caster rather than burning them.
            player.setPos(-0.3, 0.0, 3.0); tick(2)
            assertTrue(inside.isOnFire && !outside.isOnFire)
            assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED) && !player.isOnFire)
        }
    }
}

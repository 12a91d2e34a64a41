/*
 * Tests the mod's mobs in a ContentWorld: the angry bee, the mini zombie raised from a ZombieMarks
 * victim, the magical dummy with and without a socketed thread, and how a mob in crisis reacts to
 * crystallized affection and to food. The golem helper adds a vanilla iron golem at a given x, and
 * spawn creates any entity type as the Mob subtype the caller asks for. Each test builds its own
 * world and moves it on with world.tick.
 */
package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.bond.ThreadStore
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.CrystallizedAffectionItem
import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.soul.ZallenexCrisis
import io.github.zallenex.hexlove.spell.cast.ZombieMarks
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class MobsTest {
    private fun golem(world: ContentWorld, x: Double) =
        EntityType.IRON_GOLEM.create(world.level).also { it.setPos(x, 0.0, 0.0); world.level.addFreshEntity(it) }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Mob> spawn(world: ContentWorld, type: EntityType<*>) = (type as EntityType<T>).create(world.level)!!.also { world.level.addFreshEntity(it) }

    @Test
    fun `an angry bee stings its target once, shrugs off its summoner and leaves`() {
        val world = ContentWorld()
        val victim = golem(world, 3.0)
        val bee = spawn<AngryBee>(world, HexloveEntities.ANGRY_BEE.value)
        AngryBee.angerAt(bee, victim, world.player.uuid)
        // The player is the bee's summoner, so this hit leaves the bee at full health.
        world.player.attack(bee)
        assertEquals(bee.maxHealth, bee.health)
        world.tick(20)
        // Within 20 ticks the bee has stung once for 2 health, and by 60 ticks in all it has left
        // the level.
        assertEquals(victim.maxHealth - 2f, victim.health)
        world.tick(40)
        assertTrue(bee.isRemoved)
    }

    @Test
    fun `a marked victim dying in time raises a mini zombie that fights what its summoner hurts, then fades`() {
        val world = ContentWorld()
        // This marked golem is killed only after 61 ticks, past the mark's window, so no mini
        // zombie appears.
        val late = golem(world, 0.0).also { ZombieMarks.mark(it, world.player) }
        world.tick(61)
        late.kill()
        assertTrue(world.level.allEntities().none { it is MiniZombie })

        // A fresh mark followed by an immediate kill raises a MiniZombie; single() fails if there
        // is none or more than one.
        golem(world, 0.0).also { ZombieMarks.mark(it, world.player) }.kill()
        val zombie = world.level.allEntities().filterIsInstance<MiniZombie>().single()
        val foe = golem(world, 4.0)
        // Damage credited to the player makes foe something the summoner hurt, which the zombie
        // should then target.
        foe.hurt(world.level.damageSources().mobAttack(world.player), 1f)
        world.tick(30)
        assertSame(foe, zombie.target)
        // Health below max - 1 shows damage beyond the player's 1 point, so the zombie struck it.
        assertTrue(foe.health < foe.maxHealth - 1f)
        world.tick(MiniZombie.LIFE_TICKS)
        assertTrue(zombie.isRemoved)
    }

    @Test
    fun `a dummy placed from its item survives hits and raises its readouts`() {
        val world = ContentWorld { ItemStack(HexloveItems.MAGICAL_DUMMY.value, 2) }
        // Clicking the top of block 0,-1,2 at the point 0.5,0,2.5 places the dummy exactly there
        // and uses one of the two items.
        world.player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3(0.5, 0.0, 2.5), Direction.UP, BlockPos(0, -1, 2), false))
        val dummy = world.level.allEntities().filterIsInstance<MagicalDummyEntity>().single()
        assertEquals(Vec3(0.5, 0.0, 2.5), dummy.position())
        assertEquals(1, world.player.mainHandItem.count)
        world.player.attack(dummy)
        world.tick(5)
        // Five ticks after the hit the dummy is at full health and two DummyReadout entities
        // exist.
        assertEquals(dummy.maxHealth, dummy.health)
        assertEquals(2, world.level.allEntities().count { it is DummyReadout })
    }

    @Test
    fun `a socketed thread lends the dummy its donor's body, and golems hunt a hostile one`() {
        // A thread with a zombie donor at integrity 80, which makes the dummy's borrowed body
        // hostile once socketed.
        val thread = ItemStack(HexloveItems.SOUL_THREAD.value).also { ThreadData.write(it, EntityType.ZOMBIE, 80, emptySet(), null, null, null) }
        val world = ContentWorld { thread }
        val dummy = spawn<MagicalDummyEntity>(world, HexloveEntities.MAGICAL_DUMMY.value).also { it.setPos(3.0, 0.0, 0.0) }
        val golem = golem(world, 0.0)
        world.tick(10)
        // With no thread in it, the dummy draws no attention from the golem.
        assertNull(golem.target)
        world.player.interactOn(dummy, InteractionHand.MAIN_HAND)
        // Using the thread on the dummy sockets it, empties the hand and gives the dummy a hostile
        // body.
        assertTrue(dummy.body.hostile && world.player.mainHandItem.isEmpty)
        // f_22284_ reads 2.0 once the zombie body is in place.
        assertEquals(2.0, dummy.getAttributeValue(Attributes.f_22284_))
        // The zombie body refuses poison and regeneration but accepts speed; the assertFalse holds
        // only if both of the first two are refused.
        assertFalse(dummy.addEffect(MobEffectInstance(MobEffects.POISON, 100)) || dummy.addEffect(MobEffectInstance(MobEffects.REGENERATION, 100)))
        assertTrue(dummy.addEffect(MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100)))
        world.tick(10)
        // Ten more ticks and the golem is hunting the now hostile dummy.
        assertSame(dummy, golem.target)
    }

    @Test
    fun `crystallized affection held through its ritual charms a mob in crisis`() {
        val world = ContentWorld { ItemStack(HexloveItems.CRYSTALLIZED_AFFECTION.value, 2) }
        val mob = golem(world, 2.0)
        // Puts the golem into crisis first, so the ritual has a mob to charm.
        ZallenexCrisis.inflictOnGraft(world.level, mob)
        // world.use starts the ritual with the affection in hand. It completes after RITUAL_TICKS,
        // and one of the two items is used up.
        world.use()
        world.tick(CrystallizedAffectionItem.RITUAL_TICKS)
        assertTrue(ThreadStore.crisis(mob)!!.charmed)
        assertEquals(1, world.player.mainHandItem.count)
    }

    @Test
    fun `food offered to a mob in crisis is eaten in vain`() {
        val world = ContentWorld { ItemStack(HexloveItems.SERENE_STEW.value, 1) }
        val mob = golem(world, 2.0)
        world.player.interactOn(mob, InteractionHand.MAIN_HAND)
        // Outside crisis the golem does not take the stew, so the hand keeps it.
        assertFalse(world.player.mainHandItem.isEmpty)
        ZallenexCrisis.inflictOnGraft(world.level, mob)
        // In crisis the interaction succeeds, the hand empties and f_11912_ is played.
        assertEquals(InteractionResult.SUCCESS, world.player.interactOn(mob, InteractionHand.MAIN_HAND))
        assertTrue(world.player.mainHandItem.isEmpty)
        assertTrue(world.level.sounds.any { it.sound() === SoundEvents.f_11912_ })
    }
}

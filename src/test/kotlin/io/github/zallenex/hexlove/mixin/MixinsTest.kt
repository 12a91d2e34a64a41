/*
 * Drives ordinary game calls on a fresh content world and checks the extra behaviour the hooks add
 * to host code. The hooks cover bond data surviving save, load and conversion, experience and
 * targeting vetoes, slime hopping, pattern-save lookups, refusing food, threaded mobs that stand
 * still, and the snotted and molten-trail physics. All mobs come from the one level this test
 * instance owns, so entities added earlier in a test stay in it. JUnit builds a new instance, and
 * so a new level, for each test method.
 */
package io.github.zallenex.hexlove.mixin

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.GraftState
import io.github.zallenex.hexlove.bond.HollowState
import io.github.zallenex.hexlove.bond.LoveBond
import io.github.zallenex.hexlove.behavior.goals.hopsInsteadOfWalking
import io.github.zallenex.hexlove.behavior.goals.pursue
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.nature.ChimeraNature
import io.github.zallenex.hexlove.nature.ChimeraNatures
import io.github.zallenex.hexlove.spell.cast.SpellFrighten
import io.github.zallenex.hexlove.spell.cast.SpellNeutral
import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.api.casting.math.HexDir
import at.petrak.hexcasting.server.ScrungledPatternsSave
import io.github.zallenex.hexlove.world.PerWorldPatternAccess
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.Mob
import net.minecraft.world.InteractionHand
import net.minecraft.world.phys.Vec3
import net.minecraft.world.food.FoodProperties
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import io.github.zallenex.hexlove.spell.cast.MoltenTrail
import io.github.zallenex.hexlove.registry.HexloveEffects
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.core.BlockPos
import java.util.UUID

/**
 * A bare PathfinderMob under the villager entity type, so tests get a mob that runs none of the
 * villager class's own logic.
 */
private class Critter(level: Level) : PathfinderMob(EntityType.VILLAGER, level)

/** The mixins, applied by the stand-in host's agent and reached through the host's own calls. */
class MixinsTest {
    private val level = ContentWorld().level
    private val love = LoveBond(UUID.randomUUID(), 5000L)

    /**
     * Each critter joins the level at once, so targeting, killing and level ticks all see it.
     */
    private fun critter() = Critter(level).also { level.addFreshEntity(it) }

    @Test fun bondsSurviveSaveAndLoad() {
        val mob = critter().also { it.setPos(3.0, 64.0, -2.0) }
        getBonds(mob).love = love
        // Saving writes a hexlove:bonds entry only when the mob holds bonds, and the last
        // assertion below checks that a bondless critter adds no such key.
        val tag = mob.saveWithoutId(CompoundTag())
        assertTrue(tag.contains("hexlove:bonds"))
        // The fresh critter must get back both the bond and vanilla data such as position, so the
        // hook adds to the tag and leaves the vanilla data in place.
        val reloaded = Critter(level).also { it.load(tag) }
        assertEquals(love, BondStore.love(reloaded))
        assertEquals(Vec3(3.0, 64.0, -2.0), reloaded.position())
        assertFalse(critter().saveWithoutId(CompoundTag()).contains("hexlove:bonds"))
    }

    @Test fun aConvertedMobKeepsItsBondsAndHollowness() {
        val mob = critter()
        getBonds(mob).love = love
        getBonds(mob).hollow = HollowState(0L)
        // The converted mob must carry the same love bond and be silent because the source was
        // hollow, and the source mob must end up removed.
        val converted = mob.m_21406_(EntityType.ZOMBIE, false)
        assertEquals(love, BondStore.love(converted))
        assertTrue(converted.isSilent)
        assertTrue(mob.isRemoved)
    }

    @Test fun aHollowMonsterGivesNoExperience() {
        // Two zombies, one of them hollow: once both die, exactly one orb of value 5 must exist,
        // so only the plain zombie drops experience.
        val (plain, hollow) = List(2) { EntityType.ZOMBIE.create(level).also { level.addFreshEntity(it) } }
        getBonds(hollow).hollow = HollowState(0L)
        plain.kill(); hollow.kill()
        val orbs = level.allEntities().filterIsInstance<ExperienceOrb>()
        assertEquals(listOf(5), orbs.map { it.value })
        assertTrue(plain.isRemoved && hollow.isRemoved)
    }

    @Test fun neutralsAndTrucesVetoTargeting() {
        val (a, b, c) = listOf(critter(), critter(), critter())
        // b is neutral for 100 ticks, so nothing may target it and it may target nothing, while a
        // and c stay free to target each other.
        SpellNeutral.apply(b, 100)
        a.target = b; b.target = c
        assertNull(a.target); assertNull(b.target)
        a.target = c
        assertSame(c, a.target)
        // Frightening c of a for 100 ticks then vetoes c's attempt to target a.
        SpellFrighten.apply(c, a, 100)
        c.target = a
        assertNull(c.target)
    }

    @Test fun aSlimeHopsTowardWhatItPursues() {
        val slime = EntityType.SLIME.create(level).also { level.addFreshEntity(it) }
        val prey = critter().also { it.setPos(5.0, 0.0, 0.0) }
        // The prey sits 5 blocks along +x, which is yaw -90, so after one update the slime must
        // face -90, have moved 0.3 along x and not moved along z.
        assertTrue(slime.hopsInsteadOfWalking())
        slime.pursue(prey, 1.0)
        slime.m_8119_()
        assertEquals(-90f, slime.yRot)
        assertEquals(0.3, slime.x, 1e-9)
        assertEquals(0.0, slime.z, 1e-9)
    }

    @Test fun thePerWorldPatternSaveAnswersBothWays() {
        val key = ResourceKey.create(ResourceKey.createRegistryKey<ActionRegistryEntry>(ResourceLocation("hexcasting", "action")), ResourceLocation("hexlove", "x"))
        // The save is held as Any and cast to the access interface, so the cast only works if the
        // hook added it. The reverse lookup must map the action key back to its pattern string,
        // and the flag must read true once marked.
        val save: Any = ScrungledPatternsSave(mutableMapOf("qaq" to ScrungledPatternsSave.PerWorldEntry(HexDir.EAST, key)))
        val access = save as PerWorldPatternAccess
        assertEquals(mapOf(key to "qaq"), access.hexloveReverseLookup())
        access.hexloveMarkBackfilled()
        assertTrue(access.hexloveBackfilled())
    }

    @Test fun aFerociousBodyWillNotStartEatingBread() {
        val bread = Item(Item.Properties().food(FoodProperties.Builder().nutrition(5).build()))
        val world = ContentWorld { ItemStack(bread) }
        // While ferocious, using the bread must not start eating it, and once serene is applied
        // the same use does start.
        ChimeraNatures.apply(world.player, ChimeraNature.FEROCIOUS, 100)
        world.use()
        assertFalse(world.player.isUsingItem)
        ChimeraNatures.apply(world.player, ChimeraNature.SERENE, 100)
        world.use()
        assertTrue(world.player.isUsingItem)
    }

    @Test fun mobsUnderAThreadStandStill() {
        val prey = critter()
        // Builds a hollow mob of the given type, feeds it the prey, a vector along x and a
        // navigation order to x=5, then runs one update. The checks that follow then see whether
        // the hollow state kept the mob from locking on or moving.
        fun <T : Mob> threaded(type: EntityType<T>) = type.create(level).also {
            level.addFreshEntity(it)
            getBonds(it).hollow = HollowState(0L)
            it.m_6710_(prey)
            it.m_20256_(Vec3(1.0, 0.0, 0.0))
            it.navigation.moveTo(5.0, 0.0, 0.0, 1.0)
            it.m_8119_()
        }
        // Every one of these types must finish its update with no target, and the first must also
        // have no x motion left.
        val brains = listOf(EntityType.ALLAY, EntityType.BAT, EntityType.SNIFFER, EntityType.VILLAGER, EntityType.f_217015_).map { threaded(it) }
        brains.forEach { assertNull(it.target, "$it") }
        assertEquals(0.0, brains[0].deltaMovement.x)
        // A hollow squid must still be at its spawn x of 0 after the update.
        assertEquals(0.0, threaded(EntityType.SQUID).x)
        val enderman = threaded(EntityType.ENDERMAN)
        val x = enderman.x
        // Hurting a hollow enderman must leave it where it was, so its x stays unchanged.
        enderman.hurt(level.damageSources().generic(), 1f)
        assertEquals(x, enderman.x)
    }

    @Test fun aGraftedAnimalRefusesItsFood() {
        // The player holds a stack of two: the grafted chicken refuses it and stays out of love,
        // and the plain chicken takes one, leaving a count of 1.
        val world = ContentWorld { ItemStack(Items.f_42405_, 2) }
        val type = EntityType.CHICKEN
        val (plain, grafted) = List(2) { type.create(world.level).also { world.level.addFreshEntity(it) } }
        getBonds(grafted).graft = GraftState(ResourceLocation("minecraft", "wolf"), emptySet(), 100)
        world.player.interactOn(grafted, InteractionHand.MAIN_HAND)
        assertFalse(grafted.isInLove)
        world.player.interactOn(plain, InteractionHand.MAIN_HAND)
        assertTrue(plain.isInLove)
        assertEquals(1, world.player.mainHandItem.count)
    }

    @Test fun aSnottedJumpIsCutAndTheCasterSlidesFartherOnItsOwnGel() {
        // Both critters start on the ground and jumping, and after one level tick the snotted
        // one's upward speed must be 0.63 of the plain one's.
        val (plain, snotted) = List(2) { critter().also { it.setOnGround(true); it.setJumping(true) } }
        snotted.addEffect(MobEffectInstance(HexloveEffects.SNOTTED.value, 100))
        level.tick()
        assertEquals(0.63, snotted.deltaMovement.y / plain.deltaMovement.y, 1e-6)

        val world = ContentWorld()
        world.level.setBlockAndUpdate(BlockPos(0, -1, 0), Blocks.STONE.defaultBlockState())
        MoltenTrail.stampAt(world.level, Vec3(0.5, 0.0, 0.5), world.player.uuid)
        // Puts the player back on the stamped block with an x speed of 0.1, runs one tick and
        // returns the x speed left, so two calls differ only in whether the gel is there.
        fun slide(): Double {
            world.player.setPos(0.5, 0.0, 0.5); world.player.setOnGround(true); world.player.deltaMovement = Vec3(0.1, 0.0, 0.0)
            world.tick(1)
            return world.player.deltaMovement.x
        }
        val onGel = slide()
        MoltenTrail.clear()
        // Ground speed scales with the friction of the block underfoot, so the ratio is 0.985 over
        // stone's default 0.6 when the caster's own trail gives a friction of 0.985.
        assertEquals(0.985 / 0.6, onGel / slide(), 1e-4)
    }
}

/*
 * Exercises the bond layer on a live ServerLevel with a villager-typed mob that stores its own
 * BondData. Each test writes bond states through getBonds or BondStore, then either restores
 * behaviour by hand or ticks the level. It then checks the mob's goal list, target or position.
 * Goals installed by take-over bonds keep the mob's own goal out of its selector until every such
 * bond is removed through BehaviorController.
 */
package io.github.zallenex.hexlove.bond

import com.mojang.authlib.GameProfile
import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.behavior.BehaviorController
import io.github.zallenex.hexlove.behavior.BehaviorKind
import io.github.zallenex.hexlove.behavior.goals.HerdGoal
import io.github.zallenex.hexlove.behavior.goals.SirenLureGoal
import io.github.zallenex.hexlove.behavior.goals.TranceLeashGoal
import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

/** A stand-in mob carrying bonds as MixinEntityBondStorage would, with one vanilla goal of its own. */
private class BondedMob(level: Level) : PathfinderMob(EntityType.VILLAGER, level), BondHolder {
    /**
     * Set by the override below. Tests check whether this goal is still in goalSelector to see
     * whether bonds have parked the mob's own goals.
     */
    lateinit var own: Goal
    private var bonds: BondData? = null
    /**
     * Adds a do-nothing goal at priority 5 and keeps a reference to it in own.
     */
    override fun m_8099_() { own = object : Goal() {}; goalSelector.addGoal(5, own) }
    /**
     * Created lazily on first access, so asking a fresh mob for its bonds makes an empty BondData
     * rather than returning null.
     */
    override fun hexloveBonds(): BondData = bonds ?: BondData().also { bonds = it }
    /**
     * False both when no BondData was ever created and when the created one is empty.
     */
    override fun hexloveHasBonds(): Boolean = bonds?.isEmpty() == false
}

class BondLayerTest {
    private val server = MinecraftServer()
    /**
     * Seed 1 and registration with the server give each test instance its own overworld.
     */
    private val level = ServerLevel(server, Level.OVERWORLD, 1L).also { server.addLevel(it) }

    /**
     * Spawns at (x, 64, 0), so x alone sets the spacing between mobs; for example, mob(3.0) stands
     * 3 blocks from mob().
     */
    private fun mob(x: Double = 0.0) = BondedMob(level).also { it.setPos(x, 64.0, 0.0); level.addFreshEntity(it) }
    /**
     * Unwraps the selector's entries to the goal objects so tests can check membership and type.
     */
    private fun goals(mob: BondedMob) = mob.goalSelector.availableGoals.map { it.goal }

    @Test
    fun `bonds written to NBT and read back restore the same behaviour`() {
        val holder = UUID.randomUUID()
        val source = mob()
        getBonds(source).apply {
            trance = TranceState(holder, BlockPos(4, 64, -3), 10L)
            graft = GraftState(ResourceLocation("minecraft", "cow"), setOf(Desire.HERD, Desire.GRAZE), 70, unstable = true)
            love = LoveBond(holder, 500L, permanent = true)
            soulIntegrity = 42
        }
        // The bonds are saved under the same key the round trip reads from. Equal save outputs
        // show that load restored every field.
        val tag = CompoundTag().apply { put("hexlove:bonds", source.hexloveBonds().save()) }

        val copy = mob(5.0)
        copy.hexloveBonds().load(tag.getCompound("hexlove:bonds"))
        assertEquals(source.hexloveBonds().save(), copy.hexloveBonds().save())
        // Loading only restores data. restoreBehavior rebuilds the goals from it: here a leash
        // goal from the trance and a herd goal from the graft's HERD desire.
        BondStore.restoreBehavior(copy)

        assertTrue(goals(copy).any { it is TranceLeashGoal } && goals(copy).any { it is HerdGoal })
        assertFalse(copy.own in goals(copy), "a take-over bond parks the mob's own goals")
        // Trance and graft each keep the own goal parked, so it returns only after both kinds are
        // removed.
        BehaviorController.remove(copy, BehaviorKind.TRANCE)
        assertFalse(copy.own in goals(copy), "the graft still holds them")
        BehaviorController.remove(copy, BehaviorKind.GRAFT)
        assertTrue(copy.own in goals(copy))
    }

    @Test
    fun `a siren call lures the mob to its caller, and expiry clears it`() {
        val caller = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "caller"))
        caller.setPos(10.0, 64.0, 0.0)
        level.addFreshEntity(caller)
        val mob = mob()
        // The caller stands 10 blocks east. The permanent love is set alongside the siren, and the
        // later phase checks that it survives while the siren expires.
        getBonds(mob).love = LoveBond(caller.uuid, 50L, permanent = true)
        // The siren's second value is the game time it ends at. After 60 ticks the mob is 1 to 2.5
        // blocks from the caller, and 20 more ticks reach 80, after which both the siren and its
        // lure goal are gone.
        BondStore.setSiren(mob, SirenState(caller.uuid, 80L))

        repeat(60) { level.tick() }
        val distance = mob.distanceTo(caller)
        assertTrue(distance <= 2.5 && distance > 1.0, "lured to the caller and halted near it: $distance")

        // The level tick ends the call on time.
        HexloveFixture.start()
        repeat(20) { level.tick() }
        assertNull(BondStore.siren(mob))
        assertNotNull(BondStore.love(mob), "a permanent love never expires")
        assertFalse(goals(mob).any { it is SirenLureGoal })
    }

    @Test
    fun `a hollow mob idles and keeps no target`() {
        val mob = mob()
        val victim = mob(3.0)
        mob.target = victim
        // HollowState(0L) marks the mob hollow. The target is set again after applyHollow, so
        // clearing it is left to the following level ticks.
        getBonds(mob).hollow = HollowState(0L)
        BehaviorController.applyHollow(mob)
        mob.target = victim
        repeat(5) { level.tick() }
        assertNull(mob.target)
        assertTrue(BondGate.isHollow(mob) && BondGate.forbidsTargeting(mob, victim))
    }

    @Test
    fun `a trocar's strike trances the mob, which is leashed back to its holder and breaks free past 16 blocks`() {
        HexloveFixture.start()
        val holder = ServerPlayer(server, level, GameProfile(UUID.randomUUID(), "holder")).apply {
            // The holder is added to the player list and connected to a local client. It holds the
            // trocar in the selected slot and five laudanum in slot 9 before striking the mob 10
            // blocks away.
            setPos(0.0, 64.0, 0.0); server.playerList.players.add(this); level.addFreshEntity(this); NetworkManager.connectLocalClient(this)
            inventory.setItem(inventory.selected, ItemStack(HexloveItems.TROCAR.value))
            inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, 5))
        }
        val mob = mob(10.0)
        holder.attack(mob)
        // Full health after the attack shows that the trocar's strike did no damage.
        assertEquals(mob.maxHealth, mob.health, "the strike pierces instead of hurting")

        // After 100 ticks the leash has pulled the mob to within 2.5 blocks of the holder at the
        // origin.
        repeat(100) { level.tick() }
        val distance = mob.distanceTo(holder)
        assertTrue(distance <= 2.5 && distance > 1.0, "leashed back to its holder and halted near it: $distance")

        // Moving the holder to x = 30 puts the mob, still near the origin, well past 16 blocks
        // away. One tick is enough to drop the trance and its leash goal.
        holder.setPos(30.0, 64.0, 0.0)
        level.tick()
        assertNull(ThreadStore.trance(mob))
        assertFalse(goals(mob).any { it is TranceLeashGoal })
    }
}

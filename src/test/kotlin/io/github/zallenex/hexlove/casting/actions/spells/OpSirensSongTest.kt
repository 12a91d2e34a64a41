/*
 * Casts Hexlove's actions through a CastingEnvironment holding 1,000,000 media on a HexWorld. It
 * checks the bond state each cast stores, the media it spends and the mishap key it shows. sing
 * pushes target, caller and duration in that stack order. Some tests connect a client to watch the
 * song's effect on a charmed player. Tests that switch a server config value restore it in a
 * finally block, because HexloveServerConfig.config is shared by every test.
 */
package io.github.zallenex.hexlove.casting.actions.spells

import at.petrak.hexcasting.api.casting.eval.CastingEnvironment
import at.petrak.hexcasting.api.casting.iota.DoubleIota
import at.petrak.hexcasting.api.casting.iota.EntityIota
import at.petrak.hexcasting.api.casting.iota.Vec3Iota
import at.petrak.hexcasting.api.casting.mishaps.Mishap
import at.petrak.hexcasting.common.lib.HexRegistries
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.HeartbreakState
import io.github.zallenex.hexlove.bond.SirenState
import io.github.zallenex.hexlove.bond.getBonds
import io.github.zallenex.hexlove.casting.HexWorld
import io.github.zallenex.hexlove.casting.MediaCosts
import io.github.zallenex.hexlove.client.ClientBondState
import io.github.zallenex.hexlove.config.HexloveServerConfig
import io.github.zallenex.hexlove.entity.PhantomIdeal
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.client.Minecraft
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.entity.animal.Chicken
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OpSirensSongTest {
    private val world = HexWorld()
    /**
     * The player is the casting entity, and the budget is 1,000,000 media. The cost checks
     * subtract from this starting value.
     */
    private val env = CastingEnvironment(world.level, world.player, 1_000_000)

    /**
     * The fixture is started before the lookup, so the action registry is filled by the time the
     * id is resolved.
     */
    private fun action(name: String) = HexloveFixture.start().let { HexRegistries.actions.get(Hexlove.id(name)) }

    private fun sing(target: Chicken, seconds: Double) =
        env.cast(action("sirens_song").action, mutableListOf(EntityIota(target), EntityIota(world.player), DoubleIota(seconds)))

    @Test
    fun `hexlove's actions resolve by id, each with its own pattern`() {
        assertSame(OpSirensSong, action("sirens_song").action)
        assertSame(OpMatchmakersPurification, action("matchmakers_purification").action)
        // Two distinct actions must not share a pattern, or the lookup could not tell them apart.
        assertNotEquals(action("sirens_song").prototype, action("matchmakers_purification").prototype)
    }

    @Test
    fun `the song binds the mob to its caller for the seconds given and costs its media`() {
        val mob = world.beast(3.0)
        // A null result from cast means no mishap occurred.
        assertNull(sing(mob, 10.0))
        // Ten seconds at 20 ticks per second gives 200 ticks, so the song ends at the current game
        // time plus 200.
        assertEquals(SirenState(world.player.uuid, world.level.gameTime + 200), BondStore.siren(mob))
        assertEquals(1_000_000 - MediaCosts.sirensSong(10.0), env.media)
    }

    @Test
    fun `a song on a player reaches its client, which follows the moving caller until the song ends`() {
        world.host.connectClient()
        val caller = world.beast(5.0)
        // The roles are swapped here: the player is charmed and the beast is the caller, for 2
        // seconds (40 ticks).
        env.cast(action("sirens_song").action, mutableListOf(EntityIota(world.player), EntityIota(caller), DoubleIota(2.0)))
        assertEquals(caller.uuid, ClientBondState.sirenCaller)
        caller.setPos(0.0, 0.0, 8.0)
        // After the caller moves, 20 server ticks must bring the client's stored siren position
        // within 1 block of it.
        world.host.tick(20)
        assertTrue(ClientBondState.sirenPosition!!.distanceTo(caller.position()) < 1.0)
        // These 20 ticks bring the total to 40, the song's full length, so the client must no
        // longer hold a siren.
        world.host.tick(20)
        assertFalse(ClientBondState.hasSiren)
        world.host.disconnectClient()
    }

    @Test
    fun `a charmed player's own view turns to the caller with the view lock on, and stays put with it off`() {
        world.host.connectClient()
        val view = Minecraft.getInstance().player!!
        env.cast(action("sirens_song").action, mutableListOf(EntityIota(world.player), EntityIota(world.beast(5.0)), DoubleIota(5.0)))
        try {
            repeat(20) { world.host.clientTick() }
            assertEquals(-90f, view.yRot, 0.1f)
            HexloveServerConfig.config.siren.lockPlayerView = false
            view.yRot = 0f
            // The yaw is reset to 0 with the lock off. One client tick must then leave it there.
            world.host.clientTick()
            assertEquals(0f, view.yRot)
        } finally {
            // The lock is put back even if an assertion fails, so later tests see the default.
            HexloveServerConfig.config.siren.lockPlayerView = true
            world.host.disconnectClient()
        }
    }

    @Test
    fun `a heartbroken target or a disabled song mishaps and costs nothing`() {
        val heartbroken = world.beast(3.0).also { getBonds(it).heartbreak = HeartbreakState(1000L) }
        // A target with a heartbreak state must be refused with the immune key.
        assertEquals("hexlove.mishap.immune", (sing(heartbroken, 5.0)!!.errorMessage(env, Mishap.Context(null)) as MutableComponent).key)
        HexloveServerConfig.config.toggles.allowSirensSong = false
        try {
            val mob = world.beast(4.0)
            val shown = sing(mob, 5.0)!!.errorMessage(env, Mishap.Context(null)) as MutableComponent
            assertEquals("hexlove.mishap.disallowed", shown.key)
            // The disabled song must leave no siren state on the mob.
            assertNull(BondStore.siren(mob))
        } finally {
            HexloveServerConfig.config.toggles.allowSirensSong = true
        }
        // Both refusals together leave the starting media untouched.
        assertEquals(1_000_000, env.media)
    }

    @Test
    fun `phantom ideal manifests the ideal that draws nearby mobs, and is refused with no casting entity`() {
        val mob = world.beast(6.0)
        val at = world.player.position().add(2.0, 0.0, 0.0)
        assertNull(env.cast(action("phantom_ideal").action, mutableListOf(Vec3Iota(at), DoubleIota(5.0))))
        val ideal = world.level.allEntities().filterIsInstance<PhantomIdeal>().single()
        assertEquals(at, ideal.position())
        assertEquals(ideal.uuid, getBonds(mob).phantomIdeal?.ideal)
        assertEquals(1_000_000 - MediaCosts.phantomIdeal(5.0), env.media)
        // A second ideal is loaded from the first one's saved tag before the original is
        // discarded, so the expiry reaches it only through the tag.
        val reloaded = HexloveEntities.PHANTOM_IDEAL.value.m_20615_(world.level)!!.also { it.load(ideal.saveWithoutId(CompoundTag())) }
        ideal.discard()
        world.level.addFreshEntity(reloaded)
        // That is 101 ticks: the 5 seconds, plus one more tick so the game time reaches the
        // expiry.
        repeat(5 * 20 + 1) { world.level.tick() }
        assertTrue(reloaded.isRemoved, "the ideal reloaded with its chunk fades at its expiry")

        // With no casting entity, the same cast must be refused with the disallowed key.
        val noCaster = CastingEnvironment(world.level, null, 1_000_000)
        val shown = noCaster.cast(action("phantom_ideal").action, mutableListOf(Vec3Iota(at), DoubleIota(5.0)))!!
        assertEquals("hexlove.mishap.disallowed", (shown.errorMessage(noCaster, Mishap.Context(null)) as MutableComponent).key)
    }
}

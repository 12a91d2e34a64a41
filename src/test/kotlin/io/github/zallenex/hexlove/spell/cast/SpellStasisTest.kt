/*
 * Tests stasis: a frozen spell waits in place and relaunches as a bolt when a mob comes near,
 * MsgSpellThawAllC2S thaws only the sender's stases, and an untouched stasis expires after
 * DEFAULT_LIFE_TICKS. The first test freezes directly through SpellStasis.freeze for two casters.
 * The others freeze a stray-thread spell from a cannon through armed and use, in the same world
 * helpers the cast tests share.
 */
package io.github.zallenex.hexlove.spell.cast

import com.mojang.authlib.GameProfile
import dev.architectury.networking.NetworkManager
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.networking.msg.MsgSpellThawAllC2S
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class SpellStasisTest {
    @Test
    fun `a stasis thaws and relaunches when a mob comes near, and thaw-all thaws only the sender's`() {
        val world = ContentWorld()
        // Connecting the world's player as the local client makes the thaw-all message sent later
        // arrive as coming from that player.
        NetworkManager.connectLocalClient(world.player)
        // A second player, added both to the player list and to the level, owns the stasis that
        // must survive thaw-all.
        val other = ServerPlayer(world.server, world.level, GameProfile(UUID.randomUUID(), "B"))
            .also { world.server.playerList.players.add(it); world.level.addFreshEntity(it) }
        val spell = SpellWeaving.weave(WovenThread(ResourceLocation("minecraft", "pig"), 100, true), emptyList(), "a", null)
        fun freeze(caster: ServerPlayer, x: Double): SpellStasisEntity {
            SpellStasis.freeze(world.level, caster, spell, false, 0, Vec3(x, 1.5, 0.0), Vec3(x, 1.5, 6.0))
            // Relies on the newest stasis being the last one in allEntities.
            return world.level.allEntities().filterIsInstance<SpellStasisEntity>().last()
        }
        // The three differ only in x (10, 20, 30), so a squid at one of them comes near only that
        // one.
        val (near, mine, theirs) = listOf(freeze(world.player, 10.0), freeze(world.player, 20.0), freeze(other, 30.0))

        world.tick(1)
        assertTrue(world.level.allEntities().none { it is SpellBoltEntity }, "nothing near yet")
        // The squid is put right at the near stasis's position.
        EntityType.SQUID.create(world.level).also { it.setPos(near.position()); world.level.addFreshEntity(it) }
        world.tick(1)
        assertFalse(near.isAlive)
        assertTrue(world.level.allEntities().any { it is SpellBoltEntity })

        // The assertions follow with no tick in between, so the message must take effect as soon
        // as it is sent.
        MsgSpellThawAllC2S().sendToServer()
        assertFalse(mine.isAlive)
        assertTrue(theirs.isAlive)
        // theirs is left alone for its full lifetime and must be gone at its end.
        world.tick(SpellStasisEntity.DEFAULT_LIFE_TICKS)
        assertFalse(theirs.isAlive, "the hold runs out")
    }

    @Test
    fun `a cannon cast carrying a stray thread is paid and frozen into a stasis that launches when a mob comes near`() {
        val world = armed(t("pig", false), t("stray"))
        world.use()
        val stasis = world.level.allEntities().filterIsInstance<SpellStasisEntity>().single()
        // Fewer than the 64 armed put in slot 9 shows that the cast was paid before it was frozen.
        assertTrue(world.player.inventory.getItem(9).count < 64)
        world.tick(5)
        assertTrue(world.level.allEntities().none { it is SpellBoltEntity })
        // post takes z first, so this places the mob right on the stasis.
        world.post(stasis.z, stasis.x)
        world.tick(1)
        assertFalse(stasis.isAlive)
        assertTrue(world.level.allEntities().any { it is SpellBoltEntity })
    }

    @Test
    fun `a stray touch spell's cage thaws onto a mob beside it while the caster looks away`() {
        val world = armed(t("zombie", false), t("stray"))
        world.use()
        val stasis = world.level.allEntities().filterIsInstance<SpellStasisEntity>().single()
        // The mob stands 2.5 blocks to the side in x, and yaw 180 turns the player away from it;
        // the cage must still thaw onto it within its lifetime.
        val mob = world.post(stasis.z, stasis.x + 2.5)
        world.player.yRot = 180f
        world.tick(SpellStasisEntity.DEFAULT_LIFE_TICKS)
        assertFalse(stasis.isAlive)
        assertTrue(mob.health < mob.maxHealth)
    }
}

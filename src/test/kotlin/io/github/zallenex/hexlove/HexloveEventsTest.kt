/*
 * Checks the server event hooks on the shared host's running server; each test spawns an iron
 * golem with brute() to act as attacker, mark or debtor. The tests cover tick sampling of rider
 * speed, the clearing of trackers when the server stops, stuns, scheduled tasks, shell absorption,
 * attacker memory from the hurt event, vampirism drain, debt payment on join and cashback on a
 * kill.
 */
package io.github.zallenex.hexlove

import io.github.zallenex.hexlove.spell.cast.MerchantDiscount
import io.github.zallenex.hexlove.spell.cast.RiderSpeed
import io.github.zallenex.hexlove.spell.cast.SpellAttackerMemory
import io.github.zallenex.hexlove.spell.cast.SpellSchedule
import io.github.zallenex.hexlove.spell.cast.SpellShell
import io.github.zallenex.hexlove.spell.cast.SpellStun
import io.github.zallenex.hexlove.spell.cast.SpellVampirism
import io.github.zallenex.hexlove.world.HexloveWorldData
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** The glue HexloveEvents registers, driven by the stand-in host's own events. */
class HexloveEventsTest {
    private val host = HexloveFixture.start().startServer()
    private fun brute() = EntityType.IRON_GOLEM.create(host.level).also { host.level.addFreshEntity(it) }

    @Test fun serverTicksSampleRiderSpeedAndStoppingClearsTheTrackers() {
        val mob = brute()
        MerchantDiscount.addStack(host.player)
        SpellShell.grant(host.player, 100)
        host.player.hurt(host.level.damageSources().mobAttack(mob), 1f)
        host.tick(1)
        host.player.setPos(1.0, 0.0, 0.0)
        host.tick(1)
        // RiderSpeed reads from server-tick samples, so the move made between the two ticks is
        // what gives 0.45.
        assertEquals(0.45, RiderSpeed.horizontal(host.player), 1e-9)
        assertEquals(1, MerchantDiscount.stacks(host.player))
        assertSame(mob, SpellAttackerMemory.lastAttackerOf(host.player))
        host.server.stopServer()
        assertEquals(0.0, RiderSpeed.horizontal(host.player))
        assertEquals(0, MerchantDiscount.stacks(host.player))
        assertNull(SpellAttackerMemory.lastAttackerOf(host.player))
        // The shell granted above no longer absorbs an indirect magic hit once the server has
        // stopped.
        assertFalse(SpellShell.absorb(host.player, host.level.damageSources().indirectMagic(mob, host.player)))
    }

    @Test fun aStunHoldsOnLevelTicksUntilItEnds() {
        val mob = brute()
        // Three ticks of stun: after the first tick the target is cleared; after two more the stun
        // is over and a new target survives a tick.
        SpellStun.apply(mob, 3)
        mob.setTarget(host.player)
        host.tick(1)
        assertNull(mob.target)
        host.tick(2)
        mob.setTarget(host.player)
        host.tick(1)
        assertSame(host.player, mob.target)
    }

    @Test fun scheduledWorkRunsOnItsServerTickAndAShellAbsorbsAnIndirectHit() {
        val ranAt = mutableListOf<Long>()
        SpellSchedule.scheduleTask(host.level, 3) { ranAt += it.gameTime }
        host.tick(2)
        // Scheduled 3 ticks ahead: the task has not run after 2 ticks and has run exactly once
        // after 4.
        assertTrue(ranAt.isEmpty())
        host.tick(2)
        assertEquals(1, ranAt.size)

        val mob = brute()
        SpellShell.grant(host.player, 100)
        val health = host.player.health
        // A false from hurt means the shell took the hit and health is unchanged; the mob attack
        // below still lands.
        assertFalse(host.player.hurt(host.level.damageSources().indirectMagic(mob, host.player), 4f))
        assertEquals(health, host.player.health)
        assertTrue(host.player.hurt(host.level.damageSources().mobAttack(mob), 4f))
    }

    @Test fun aHitOnAPlayerIsRememberedThroughTheHurtEvent() {
        val mob = brute()
        host.player.hurt(host.level.damageSources().mobAttack(mob), 2f)
        assertSame(mob, SpellAttackerMemory.lastAttackerOf(host.player))
    }

    @Test fun onlyTheCastersHitOnItsVampirismMarkDrainsBackToHealIt() {
        val mob = brute()
        SpellVampirism.apply(host.player, mob)
        host.player.setHealth(10f)
        // Generic damage names no attacker, so nothing drains and health stays 10; the caster's
        // own hit below heals into 12..14 within four ticks.
        mob.hurt(host.level.damageSources().generic(), 1f)
        host.tick(4)
        assertEquals(10f, host.player.health)
        mob.hurt(host.level.damageSources().playerAttack(host.player), 1f)
        host.tick(4)
        assertTrue(host.player.health in 12f..14f)
    }

    @Test fun aDebtorPaysOnJoiningTheLevel() {
        val debtor = EntityType.IRON_GOLEM.create(host.level)
        HexloveWorldData.get(host.server).addDebt(debtor.uuid, 4f, host.player.uuid, 0L)
        host.player.setHealth(10f)
        host.level.addFreshEntity(debtor)
        assertEquals(debtor.maxHealth - 4f, debtor.health)
        // On join the debtor loses 4 from its max health and the creditor gains 4, going from 10
        // to 14.
        assertEquals(14f, host.player.health)
    }

    @Test fun aKillAfterACheapMerchantCastRefundsShardsThroughTheDeathEvent() {
        repeat(6) { MerchantDiscount.addStack(host.player) }
        MerchantDiscount.rememberLastCast(host.player, 800)
        brute().hurt(DamageSource(DamageTypes.GENERIC, host.player), 1000f)
        assertTrue(host.player.inventory.getItem(0).let { it.`is`(Items.AMETHYST_SHARD) && it.count in 1..2 })
        // 1000 damage kills the golem and credits the player through the source's entity; after
        // the refund, tryCashback yields 0.
        assertEquals(0, MerchantDiscount.tryCashback(host.player))
    }
}

package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.registry.HexloveEffects
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpellMechanicsTest {
    @Test
    fun `fever clears a hostile's target and bursts, a parasite detonates on later hurts, a sneeze snots its victim and neighbours`() {
        // Zombified piglin touch: the fevered mob drops its target each tick, then bursts in fire when the fever ends.
        armed(t("zombified_piglin")).run {
            val mob = post(2.0)
            mob.setTarget(player)
            use(); tick(2)
            assertNull(mob.target)
            val before = mob.health
            assertTrue(!mob.isOnFire)
            tick(SpellFever.FEVER_TICKS)
            assertTrue(mob.isOnFire && mob.health < before)
        }
        // Endermite thread: each later hurt of the parasite's host adds the catalyst damage.
        armed(t("zombie", false), t("endermite")).run {
            val mob = post(2.0)
            use(); tick(20)
            val before = mob.health
            mob.hurt(level.damageSources().generic(), 1f)
            assertEquals(before - 1f - SpellParasite.CATALYST_DAMAGE, mob.health)
        }
        // Panda thread: the touched mob sneezes after its wind-up, snotting itself and a mob beside it.
        armed(t("zombie", false), t("panda")).run {
            val mob = post(2.0); val beside = post(2.0, 1.0)
            use(); tick(PandaSneeze.WIND_UP_TICKS + 2)
            assertTrue(mob.hasEffect(HexloveEffects.SNOTTED.value))
            assertTrue(beside.hasEffect(HexloveEffects.SNOTTED.value) && beside.health < beside.maxHealth)
        }
    }
}

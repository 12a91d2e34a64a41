/*
 * Checks a mini iron golem summoned for the player. f_22281_ starts at 2.0, the player's armed
 * spell leaves the golem unharmed, and the golem attacks a golem the player hurt. It is gone after
 * LIFE_TICKS.
 */
package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.registry.HexloveEntities
import io.github.zallenex.hexlove.spell.cast.armed
import io.github.zallenex.hexlove.spell.cast.t
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attributes
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SummonTest {
    @Test
    fun `a mini golem shrugs off its summoner's spell, strikes what its summoner hurt and fades out`() {
        val world = armed(t("pig"))
        @Suppress("UNCHECKED_CAST")
        val golem = (HexloveEntities.MINI_IRON_GOLEM.value as EntityType<MiniIronGolem>).create(world.level)!!
        assertEquals(2.0, golem.getAttributeValue(Attributes.f_22281_))
        // The player is recorded as summoner before the golem joins the level; the spell check and
        // the targeting below both depend on it.
        golem.rememberSummoner(world.player.uuid)
        golem.setPos(0.0, 0.0, 6.0)
        world.level.addFreshEntity(golem)
        world.use(); world.tick(20)
        assertEquals(golem.maxHealth, golem.health)

        // The victim stands 2 blocks along x from the golem, at 2,0,6.
        val victim = EntityType.IRON_GOLEM.create(world.level).also { it.setPos(golem.x + 2.0, 0.0, golem.z); world.level.addFreshEntity(it) }
        victim.hurt(world.level.damageSources().mobAttack(world.player), 1f)
        world.tick(1)
        // One tick after the player's hit, the golem has taken the victim as its target.
        assertSame(victim, golem.target)
        world.tick(20)
        // A loss of at least 3 health, beyond the player's 1 point, shows the golem struck the
        // victim.
        assertTrue(victim.health <= victim.maxHealth - 3f, "struck by the golem: ${victim.health}")
        world.tick(MiniIronGolem.LIFE_TICKS)
        assertTrue(golem.isRemoved)
    }
}

package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.registry.HexloveEntities
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.Attributes
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SummonTest {
    @Test
    fun `a mini golem targets what its summoner hurt, shrugs off the summoner and fades out`() {
        val world = ContentWorld()
        @Suppress("UNCHECKED_CAST")
        val golem = (HexloveEntities.MINI_IRON_GOLEM.value as EntityType<MiniIronGolem>).create(world.level)!!
        assertEquals(2.0, golem.getAttributeValue(Attributes.f_22281_))
        golem.rememberSummoner(world.player.uuid)
        world.level.addFreshEntity(golem)
        val victim = EntityType.IRON_GOLEM.create(world.level).also { world.level.addFreshEntity(it) }

        victim.hurt(world.level.damageSources().mobAttack(world.player), 1f)
        world.tick(1)
        assertSame(victim, golem.target)
        assertFalse(golem.m_6469_(world.level.damageSources().mobAttack(world.player), 5f))
        world.tick(MiniIronGolem.LIFE_TICKS)
        assertTrue(golem.isRemoved)
    }
}

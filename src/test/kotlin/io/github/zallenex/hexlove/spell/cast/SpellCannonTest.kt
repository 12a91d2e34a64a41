package io.github.zallenex.hexlove.spell.cast

import io.github.zallenex.hexlove.entity.spell.AreaKind
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.item.ContentWorld
import io.github.zallenex.hexlove.item.SpellData
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.Spell
import io.github.zallenex.hexlove.spell.SpellWeaving
import io.github.zallenex.hexlove.spell.WovenThread
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.animal.Squid
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpellCannonTest {
    private fun loadedCannon(): ItemStack {
        val woven = ItemStack(HexloveItems.WOVEN_SPELL.value)
        Spell.write(woven, SpellWeaving.weave(WovenThread(ResourceLocation("minecraft", "pig"), 100, true), emptyList(), "a", null))
        return ItemStack(HexloveItems.SPELL_CANNON.value).also { SpellData.loadCannon(it, woven) }
    }

    @Test
    fun `firing a loaded cannon pays laudanum and its bolt hurts and knocks back a mob ahead`() {
        val world = ContentWorld(::loadedCannon)
        world.player.inventory.setItem(9, ItemStack(HexloveItems.LAUDANUM.value, 5))
        val mob = Squid(EntityType({ t, l -> Squid(t, l) }, 1.5f, 2f), world.level)
        mob.setPos(0.0, 0.0, 6.0)
        world.level.addFreshEntity(mob)

        world.use()
        assertTrue(world.level.allEntities().any { it is SpellBoltEntity })
        assertTrue(world.player.inventory.getItem(9).count < 5)
        world.tick(20)
        assertTrue(mob.health < mob.maxHealth)
        assertTrue(mob.deltaMovement.z > 0.0)
        // The pig core's hit hook leaves a mud area where the bolt struck.
        assertTrue(world.level.allEntities().any { it is SpellAreaEntity && it.kindOrdinal == AreaKind.PIG_MUD.ordinal })
    }

    @Test
    fun `without laudanum the cannon fizzles and launches nothing`() {
        val world = ContentWorld(::loadedCannon)
        world.use()
        assertFalse(world.level.allEntities().any { it is SpellBoltEntity })
        assertEquals(0, world.player.inventory.getItem(9).count)
    }
}

/*
 * Fills a spell belt through its open menu with plain pickup clicks and checks that woven spells
 * are kept while other items are refused.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SpellBeltTest {
    @Test
    fun `the belt takes woven spells by hand, keeps them and refuses anything else`() {
        val world = ContentWorld { ItemStack(HexloveItems.SPELL_BELT.value) }
        // Inventory slots 9, 10 and 11 receive two woven spells and an amethyst shard.
        listOf(HexloveItems.WOVEN_SPELL.value, HexloveItems.WOVEN_SPELL.value, Items.AMETHYST_SHARD)
            .forEachIndexed { i, item -> world.player.inventory.setItem(9 + i, ItemStack(item)) }
        world.use()
        val menu = world.player.containerMenu
        // Menu slots 0..7 are the belt's; 8, 9 and 10 hold inventory slots 9, 10 and 11.
        listOf(8, 0, 9, 1, 10, 2).forEach { menu.clicked(it, 0, ClickType.PICKUP, world.player) }
        // Belt slots 0 and 1 hold one spell each, and slot 2 stayed empty because it refused the
        // shard.
        assertEquals(listOf(1, 1, 0), SpellData.beltContents(world.player.mainHandItem).take(3).map { it.count })
    }
}

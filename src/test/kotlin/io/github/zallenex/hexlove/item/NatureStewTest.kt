/*
 * Eats the serene and ferocious stews in a live world. It checks the nature each one sets, its
 * attack change, the bowl left behind, and which foods NatureHooks refuses while the nature lasts.
 * Two foods built in the test, one marked meat and one not, are the probes for the food rule.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.nature.ChimeraNatures
import io.github.zallenex.hexlove.nature.NatureHooks
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.food.FoodProperties
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NatureStewTest {
    /**
     * steak is marked meat and bread is not, so each nature's food rule can be checked against
     * both kinds.
     */
    private val steak = Item(Item.Properties().food(FoodProperties.Builder().nutrition(8).meat().build()))
    private val bread = Item(Item.Properties().food(FoodProperties.Builder().nutrition(5).build()))

    @Test
    fun `eating a serene stew calms the eater, leaves the bowl and forbids meat until it wears off`() {
        val world = ContentWorld { ItemStack(HexloveItems.SERENE_STEW.value) }
        // Attack before eating, the baseline for the comparisons that follow.
        val attack = world.player.getAttributeValue(Attributes.f_22281_)
        world.use()
        // use starts eating, and 32 ticks finish it.
        world.tick(32)
        assertTrue(ChimeraNatures.isSerene(world.player))
        assertTrue(world.player.mainHandItem.`is`(Items.BOWL))
        // Serene scales attack to 0.7 of the baseline, so 1.0 becomes 0.7. The 1e-9 tolerance
        // absorbs floating error.
        assertEquals(attack * 0.7, world.player.getAttributeValue(Attributes.f_22281_), 1e-9)
        // Meat is refused while serene, and other food is not.
        assertTrue(NatureHooks.blocksFinishEating(world.player, ItemStack(steak)))
        assertFalse(NatureHooks.blocksFinishEating(world.player, ItemStack(bread)))

        // 3600 more ticks outlast the serene nature, which restores attack and allows meat again.
        world.tick(3600)
        assertFalse(ChimeraNatures.isSerene(world.player))
        assertEquals(attack, world.player.getAttributeValue(Attributes.f_22281_), 1e-9)
        assertFalse(NatureHooks.blocksFinishEating(world.player, ItemStack(steak)))
    }

    @Test
    fun `a ferocious stew replaces serenity and forbids anything but meat`() {
        val world = ContentWorld { ItemStack(HexloveItems.SERENE_STEW.value) }
        world.use(); world.tick(32)
        // The ferocious stew replaces the bowl left in slot 0.
        world.player.inventory.setItem(0, ItemStack(HexloveItems.FEROCIOUS_STEW.value))
        world.use(); world.tick(32)
        // Serenity is cleared rather than kept alongside ferocity.
        assertFalse(ChimeraNatures.isSerene(world.player))
        assertTrue(ChimeraNatures.isFerocious(world.player))
        // Ferocious reverses the food rule: food that is not meat is refused and meat is allowed.
        assertTrue(NatureHooks.blocksFinishEating(world.player, ItemStack(bread)))
        assertFalse(NatureHooks.blocksFinishEating(world.player, ItemStack(steak)))
    }
}

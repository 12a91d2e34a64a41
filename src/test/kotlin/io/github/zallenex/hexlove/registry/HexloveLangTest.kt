/*
 * Checks that the English language file holds a key for every hexlove item, block, entity type and
 * mob effect in the registries once the fixture has started. On failure it lists the missing keys.
 */
package io.github.zallenex.hexlove.registry

import com.google.gson.JsonParser
import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.BlockItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HexloveLangTest {
    @Test
    fun `en_us names every registered hexlove item, block, entity type and effect`() {
        HexloveFixture.start()
        // Only the top-level keys are read, and the translated text is not checked.
        val lang = JsonParser.parseString(javaClass.getResource("/assets/hexlove/lang/en_us.json")!!.readText()).asJsonObject.keySet()
        // Other tests in this JVM may add throwaway hexlove:test_* entries (HexloveRegistryTest); they are not the mod's.
        fun ours(keys: Set<net.minecraft.resources.ResourceLocation>) = keys.filter { it.namespace == "hexlove" && !it.path.startsWith("test_") }
        // A block item reads its block's name, as in the game.
        val items = ours(BuiltInRegistries.ITEM.keySet()).map { id ->
            val item = BuiltInRegistries.ITEM.get(id)
            // For a block item whose block is registered as hexlove:foo, the expected key is
            // block.hexlove.foo.
            if (item is BlockItem) "block." + BuiltInRegistries.BLOCK.getKey(item.block).toString().replace(':', '.') else item.descriptionId
        }
        val keys = items + ours(BuiltInRegistries.BLOCK.keySet()).map { "block.hexlove.${it.path}" } +
            ours(BuiltInRegistries.ENTITY_TYPE.keySet()).map { BuiltInRegistries.ENTITY_TYPE.get(it).descriptionId } +
            ours(BuiltInRegistries.MOB_EFFECT.keySet()).map { BuiltInRegistries.MOB_EFFECT.get(it).descriptionId }
        // Comparing with an empty list makes the failure message name every missing key.
        assertEquals(emptyList<String>(), keys.filter { it !in lang })
    }
}

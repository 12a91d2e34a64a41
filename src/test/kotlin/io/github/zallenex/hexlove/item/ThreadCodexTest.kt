/*
 * Checks the thread codex item in two ways. Using it opens its Patchouli book for the player, and
 * the book's shipped definition names a key present in the English lang file. A cast records codex
 * chapters as advancements for each of its threads.
 */
package io.github.zallenex.hexlove.item

import com.google.gson.JsonParser
import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.spell.cast.armed
import io.github.zallenex.hexlove.spell.cast.t
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import vazkii.patchouli.api.PatchouliAPI

class ThreadCodexTest {
    @Test
    fun `using the thread codex opens its Patchouli book for the player, whose definition ships with its name`() {
        val world = ContentWorld { ItemStack(HexloveItems.THREAD_CODEX.value) }
        assertEquals(InteractionResult.CONSUME, world.use().result)
        // last() picks the book opened by this use.
        val opened = PatchouliAPI.get().openedBooks().last()
        assertEquals(world.player, opened.player)
        assertEquals(Hexlove.id("thread_codex"), opened.book)
        // Finds book.json from the opened book's namespace and path, which here are hexlove and
        // thread_codex.
        val book = javaClass.classLoader.getResource("data/${opened.book.namespace}/patchouli_books/${opened.book.path}/book.json")!!.readText()
        val lang = javaClass.classLoader.getResource("assets/hexlove/lang/en_us.json")!!.readText()
        // The book's name is a lang key, so it must exist in en_us.json.
        assertTrue(JsonParser.parseString(lang).asJsonObject.has(JsonParser.parseString(book).asJsonObject["name"].asString))
    }

    @Test
    fun `a cannon cast records a chapter for each of its ordinary threads`() {
        // The world from armed is built with the threads made from "pig" and "zombie".
        val world = armed(t("pig"), t("zombie"))
        assertFalse(HexloveAdvancements.has(world.player, "codex/pig"))
        world.use()
        // A single use records both chapters.
        assertTrue(HexloveAdvancements.has(world.player, "codex/pig") && HexloveAdvancements.has(world.player, "codex/zombie"))
    }
}

package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.registry.HexloveItems
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import vazkii.patchouli.api.PatchouliAPI

class ThreadCodexTest {
    @Test
    fun `using the thread codex opens its Patchouli book for the player`() {
        val world = ContentWorld { ItemStack(HexloveItems.THREAD_CODEX.value) }
        assertEquals(InteractionResult.CONSUME, world.use().result)
        val opened = PatchouliAPI.get().openedBooks().last()
        assertEquals(world.player, opened.player)
        assertEquals(Hexlove.id("thread_codex"), opened.book)
    }
}

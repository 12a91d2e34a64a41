package io.github.zallenex.hexlove.codex

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.advancement.HexloveAdvancements
import io.github.zallenex.hexlove.spell.Spell
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer

/**
 * Hexlove's codex of threads: which chapter of the codex book each soul thread
 * is filed under.
 *
 * [discover] grants the chapters of every thread in a spell, and [ThreadCodexDreams]
 * recites a thread a sleeping player has not yet found.
 */
object ThreadCodex {

    /** The Patchouli book id. */
    const val BOOK_ID: String = "thread_codex"

    /** The entry that marks a player as having found the codex at all. */
    const val AWAKENED: String = "codex/awakened"

    /** Every thread the dreams can recite. */
    val DREAM_THREADS: List<ResourceLocation> = listOf(
        ResourceLocation("minecraft", "sniffer"),
        ResourceLocation("minecraft", "allay"),
        ResourceLocation("minecraft", "axolotl"),
        ResourceLocation("minecraft", "elder_guardian"),
        ResourceLocation("minecraft", "shulker"),
        ResourceLocation("minecraft", "warden"),
        Hexlove.id("chimera"),
    )

    /**
     * The book entry a given donor thread is filed under. Only `minecraft:` and
     * `hexlove:` donors have chapters; the namespace is dropped and the path chooses
     * the entry. Any other donor maps to null.
     */
    fun chapterOf(donor: ResourceLocation): String? =
        if (donor.namespace == ResourceLocation.DEFAULT_NAMESPACE || donor.namespace == "hexlove")
            "codex/${donor.path}"
        else null

    /** Grants `caster` the chapters of every thread in `spell`. */
    fun discover(caster: ServerPlayer, spell: Spell) {
        // A donor used by several threads reaches the grant once for each occurrence.
        for (thread in spell.allThreads) {
            // minecraft:warden files under codex/warden and hexlove:chimera under codex/chimera. A
            // minecraft and a hexlove donor with the same path share one chapter. Donors in any
            // other namespace are skipped without notice.
            chapterOf(thread.donor)?.let { HexloveAdvancements.grant(caster, it) }
        }
    }
}

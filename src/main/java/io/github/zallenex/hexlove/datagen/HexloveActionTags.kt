/*
 * Generates Hex Casting's per_world_pattern action tag, listing Hexlove's three actions by
 * registry key. setEFH stores the existing-file helper the provider uses. addTags builds each key
 * from Hexlove.id and the action name, so a renamed action has to be renamed here as well or the
 * tag names a missing entry.
 */
package io.github.zallenex.hexlove.datagen

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.common.lib.HexRegistries
import at.petrak.hexcasting.forge.datagen.TagsProviderEFHSetter
import io.github.zallenex.hexlove.Hexlove
import net.minecraft.core.HolderLookup
import net.minecraft.data.PackOutput
import net.minecraft.data.tags.TagsProvider
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.TagKey
import net.minecraftforge.common.data.ExistingFileHelper
import java.util.concurrent.CompletableFuture

/**
 * Hex Casting action tags for Hexlove's actions: all three get per-world patterns, which
 * world/PerWorldPatternAccess reads and backfills.
 */
class HexloveActionTags(output: PackOutput, lookup: CompletableFuture<HolderLookup.Provider>) :
    TagsProvider<ActionRegistryEntry>(output, HexRegistries.ACTION, lookup), TagsProviderEFHSetter {

    override fun addTags(provider: HolderLookup.Provider) {
        // Each add chains on the same builder, so all three keys go into the one tag.
        tag(PER_WORLD_PATTERN).add(action("sirens_song")).add(action("phantom_ideal")).add(action("matchmakers_purification"))
    }

    override fun setEFH(efh: ExistingFileHelper) {
        existingFileHelper = efh
    }

    private fun action(name: String): ResourceKey<ActionRegistryEntry> = ResourceKey.create(HexRegistries.ACTION, Hexlove.id(name))

    private companion object {
        // The tag lives in the hexcasting namespace, not Hexlove's, so these entries add to Hex
        // Casting's own tag.
        val PER_WORLD_PATTERN: TagKey<ActionRegistryEntry> = TagKey.create(HexRegistries.ACTION, ResourceLocation("hexcasting", "per_world_pattern"))
    }
}

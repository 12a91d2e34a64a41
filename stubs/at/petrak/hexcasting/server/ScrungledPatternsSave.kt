// Stand-in for Hex Casting's ScrungledPatternsSave (not served here): the per-world patterns of great spells.
package at.petrak.hexcasting.server

import at.petrak.hexcasting.api.casting.ActionRegistryEntry
import at.petrak.hexcasting.api.casting.math.HexDir
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.saveddata.SavedData

/** Maps this world's signature of each per-world pattern to its action. */
class ScrungledPatternsSave(val lookup: MutableMap<String, PerWorldEntry>) : SavedData() {
    override fun save(tag: CompoundTag): CompoundTag {
        for ((signature, entry) in lookup) {
            // Packs id, @ and direction name into one string, unlike Hex Casting's save layout.
            tag.putString(signature, entry.key.location().toString() + "@" + entry.canonicalStartDir.name)
        }
        return tag
    }

    data class PerWorldEntry(val canonicalStartDir: HexDir, val key: ResourceKey<ActionRegistryEntry>)
}

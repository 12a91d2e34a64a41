/*
 * Reads and writes one compound under the thread key of an item stack, holding a donor entity id,
 * an integrity value, desires, bonds, an owner UUID and a JSON name. Each reader first checks that
 * the compound exists and falls back to null, 0 or an empty set when it or its field is missing or
 * unreadable. write builds a whole new compound and replaces the old one, so callers must pass
 * every field they want kept. derangesBody combines the donor and integrity readers with the two
 * thresholds.
 */
package io.github.zallenex.hexlove.item

import io.github.zallenex.hexlove.bond.Desire
import io.github.zallenex.hexlove.soul.ZallenexEasterEgg
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import java.util.UUID

object ThreadData {
    const val NBT_KEY = "hexlove:thread"
    const val MAX_INTEGRITY = 100
    const val STABLE_THRESHOLD = 40
    const val OWN_BODY_THRESHOLD = 23

    // A graft into the same kind of body only deranges at a lower integrity than a graft into a different kind.
    fun derangesBody(stack: ItemStack, sameKind: Boolean): Boolean {
        // The Easter-egg donor never deranges a body.
        if (donorId(stack) == ZallenexEasterEgg.DONOR) return false
        // With integrity 30, a same-kind graft has ceiling 23 and does not derange, while a
        // different-kind graft has ceiling 40 and does. The check is inclusive, so integrity 23
        // deranges either way.
        val ceiling = if (sameKind) OWN_BODY_THRESHOLD else STABLE_THRESHOLD
        return integrity(stack) <= ceiling
    }

    private const val DONOR = "donor"
    private const val INTEGRITY = "integrity"
    private const val DESIRES = "desires"
    private const val BONDS = "bonds"
    private const val OWNER = "owner"
    private const val NAME = "name"

    fun isFilled(stack: ItemStack): Boolean {
        // A thread compound without a donor entry still counts as unfilled.
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return false
        return tag.contains(DONOR)
    }

    fun donorId(stack: ItemStack): ResourceLocation? {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return null
        val raw = tag.getString(DONOR)
        // An empty or unparsable donor string gives null rather than an error.
        return if (raw.isNotEmpty()) ResourceLocation.tryParse(raw) else null
    }

    fun donor(stack: ItemStack): EntityType<*>? {
        val id = donorId(stack) ?: return null
        // An id that is not in the entity registry gives null.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null)
    }

    /** The donor's type name as a component, falling back to the id's path when the type isn't registered. */
    fun donorName(stack: ItemStack): Component? {
        val id = donorId(stack) ?: return null
        val type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null)
        // For id "foo:bar" with no registered type, this uses key "entity.foo.bar" and shows "bar"
        // if no translation exists.
        return type?.description ?: Component.translatableWithFallback("entity.${id.namespace}.${id.path}", id.path)
    }

    fun integrity(stack: ItemStack): Int {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return 0
        // A missing integrity reads as 0, and stored values are clamped, so 150 reads as 100 and
        // -5 as 0.
        return tag.getInt(INTEGRITY).coerceIn(0, MAX_INTEGRITY)
    }

    /**
     * Any stack that has a donor is graftable, whatever its integrity.
     */
    fun graftable(stack: ItemStack): Boolean = isFilled(stack)

    fun desires(stack: ItemStack): Set<Desire> {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return emptySet()
        val list = tag.getList(DESIRES, 8)
        // Type 8 keeps only string entries; names that are not Desire constants are dropped, and
        // repeats merge in the set.
        return list.mapNotNull { runCatching { Desire.valueOf(it.asString) }.getOrNull() }.toSet()
    }

    fun bonds(stack: ItemStack): CompoundTag? {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return null
        // Returns null when no bonds were written, which is also the case when write was given an
        // empty compound.
        return if (tag.contains(BONDS)) tag.getCompound(BONDS) else null
    }

    fun owner(stack: ItemStack): UUID? {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return null
        return if (tag.hasUUID(OWNER)) tag.getUUID(OWNER) else null
    }

    fun name(stack: ItemStack): Component? {
        val tag = stack.tag?.takeIf { it.contains(NBT_KEY) }?.getCompound(NBT_KEY) ?: return null
        val raw = tag.getString(NAME)
        if (raw.isEmpty()) return null
        // Malformed JSON gives null instead of throwing.
        return runCatching { Component.Serializer.fromJson(raw) }.getOrNull()
    }

    fun write(
        stack: ItemStack,
        donorId: ResourceLocation,
        integrity: Int,
        desires: Set<Desire>,
        bonds: CompoundTag?,
        owner: UUID?,
        name: Component?,
    ) {
        val tag = CompoundTag()
        tag.putString(DONOR, donorId.toString())
        // Integrity is clamped here as well, so a stored value is always within 0..100 after this
        // write.
        tag.putInt(INTEGRITY, integrity.coerceIn(0, MAX_INTEGRITY))
        val list = ListTag()
        desires.forEach { list.add(StringTag.valueOf(it.name)) }
        tag.put(DESIRES, list)
        // Empty bonds are left out, so bonds() later returns null instead of an empty compound.
        if (bonds != null && !bonds.isEmpty) tag.put(BONDS, bonds)
        if (owner != null) tag.putUUID(OWNER, owner)
        if (name != null) tag.putString(NAME, Component.Serializer.toJson(name))
        // The whole thread compound is replaced, which erases fields such as owner or name when
        // null is passed for them.
        stack.orCreateTag.put(NBT_KEY, tag)
    }

    fun write(
        stack: ItemStack,
        donor: EntityType<*>,
        integrity: Int,
        desires: Set<Desire>,
        bonds: CompoundTag?,
        owner: UUID?,
        name: Component?,
    ) {
        // The entity type is stored by its registry key, which donor() looks up again when
        // reading.
        write(stack, EntityType.getKey(donor), integrity, desires, bonds, owner, name)
    }
}

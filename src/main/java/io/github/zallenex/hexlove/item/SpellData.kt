/*
 * Keeps two kinds of item data in a stack's NBT: one whole item stack saved under the cannon key,
 * and a list of slot-tagged item compounds under the belt key. Each writer replaces what was
 * stored, and each reader rebuilds new stacks from the tag.
 */
package io.github.zallenex.hexlove.item

import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.world.item.ItemStack

/**
 * Stores the spell loaded into a cannon and the items held in a belt's eight slots.
 */
object SpellData {
    private const val CANNON_LOADED = "hexlove:cannon_spell"
    private const val BELT_ITEMS = "hexlove:belt"

    fun cannonLoaded(cannon: ItemStack): ItemStack {
        val tag = cannon.tag?.getCompound(CANNON_LOADED) ?: return ItemStack.EMPTY
        // getCompound returns an empty compound when the key is absent, so an empty compound, not
        // null, marks an unloaded cannon.
        if (tag.isEmpty) return ItemStack.EMPTY
        return ItemStack.of(tag)
    }

    fun loadCannon(cannon: ItemStack, spell: ItemStack) {
        if (spell.isEmpty) {
            // An empty spell unloads the cannon by deleting the key, and a cannon with no tag is
            // left without one.
            cannon.tag?.remove(CANNON_LOADED)
        } else {
            val tag = cannon.orCreateTag
            tag.put(CANNON_LOADED, spell.save(CompoundTag()))
        }
    }

    fun beltContents(belt: ItemStack): Array<ItemStack> {
        val out = Array(8) { ItemStack.EMPTY }
        // Type 10 reads only compound entries; with no tag, all eight slots stay empty.
        val list = belt.tag?.getList(BELT_ITEMS, 10) ?: return out
        for (entry in list) {
            val sub = entry as CompoundTag
            val slot = sub.getInt("slot")
            // Slot numbers outside 0..7 are skipped, and a later entry for the same slot
            // overwrites an earlier one.
            if (slot in out.indices) out[slot] = ItemStack.of(sub)
        }
        return out
    }

    fun writeBelt(belt: ItemStack, contents: Array<ItemStack>) {
        val list = ListTag()
        for (i in contents.indices) {
            if (!contents[i].isEmpty) {
                val sub = CompoundTag()
                sub.putInt("slot", i)
                // The item's own fields go into the same compound as the slot number.
                contents[i].save(sub)
                list.add(sub)
            }
        }
        // The new list replaces the old one, so slots that are empty now disappear from the stored
        // data.
        belt.orCreateTag.put(BELT_ITEMS, list)
    }
}

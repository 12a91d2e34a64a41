/*
 * Holds replaceable function slots through which shared code reaches client behaviour: opening a
 * spell ring, starting or stopping sound loops, charge locking, and several lookups. Each slot
 * starts as a no-op or a fixed default (null, 0 or false), so calls work before any real function
 * is assigned.
 */
package io.github.zallenex.hexlove.client

import io.github.zallenex.hexlove.spell.SpellForm
import net.minecraft.sounds.SoundEvent
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack

object ClientBridges {

    var openSpellRing: (ItemStack) -> Unit = { _ -> }

    var startSpellFormLoop: (Entity, SoundEvent, Float) -> Unit = { _, _, _ -> }
    var stopSpellFormLoop: (Entity) -> Unit = { _ -> }

    var startSpellChargeLoop: (Player) -> Unit = { _ -> }
    var stopSpellChargeLoop: (Player) -> Unit = { _ -> }

    var spellChargeLock: (Player) -> Unit = { _ -> }

    var loopEventFor: (SpellForm) -> SoundEvent? = { _ -> null }

    var chargingHolderOf: (ItemStack) -> Player? = { _ -> null }

    var merchantStacksOf: (Player) -> Int = { _ -> 0 }

    var trySpellThawAll: (Player) -> Boolean = { _ -> false }
}

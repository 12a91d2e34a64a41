package io.github.zallenex.hexlove.soul

import io.github.zallenex.hexlove.compat.AccessoryInfuserAccess
import io.github.zallenex.hexlove.item.InfuserData
import io.github.zallenex.hexlove.item.InfuserItem
import io.github.zallenex.hexlove.registry.HexloveItems
import io.github.zallenex.hexlove.registry.HexloveSounds
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack

/**
 * Pays laudanum debts, counted in thousandths of a unit, from the player's infuser flasks first
 * and from loose laudanum in the inventory after that.
 */
object LaudanumBank {

    /**
     * Debts and flask amounts are in thousandths: a debt of 2500 is two and a half units.
     */
    const val UNIT = 1000

    /** The infuser to show: the first one holding anything, else the first one, else an empty stack. */
    fun displayInfuser(player: Player): ItemStack {
        val all = infusers(player)
        return all.firstOrNull { InfuserData.totalPermille(it) > 0 } ?: all.firstOrNull() ?: ItemStack.EMPTY
    }

    /** Total debt the player could currently clear: loose units plus every flask's payable contents. */
    fun payableDebt(player: Player): Int {
        // Summed as Long so many flasks plus loose stacks cannot overflow before the clamp below.
        var total = 0L
        for (s in infusers(player)) {
            val tier = InfuserData.tierOf(s) ?: continue
            total += tier.clearedBy(InfuserData.totalPermille(s))
        }
        total += looseUnits(player).toLong() * UNIT
        return total.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }

    fun hasAny(player: Player): Boolean = payableDebt(player) > 0

    /** Pays `debt` (thousandths of a unit) first from the flasks, and from loose laudanum only if
     *  the flasks run dry. Returns false without changing anything if [payableDebt] falls short.
     *  Flasks are topped up again after paying. */
    fun spend(player: Player, debt: Int, announce: Boolean = true): Boolean {
        if (debt <= 0) return true
        // Checked before anything is drawn, so a debt the player cannot cover leaves flasks and
        // inventory untouched.
        if (payableDebt(player) < debt) return false
        var remaining = debt
        val all = infusers(player)
        var exhausted = false
        var cleared = false
        for (s in all) {
            if (remaining <= 0) break
            if (InfuserData.totalPermille(s) <= 0) continue
            val took = drain(s, remaining)
            if (took <= 0) continue
            remaining -= took
            // Only flasks that actually paid something set these flags, which pick the sounds
            // below.
            if (InfuserData.tierOf(s)?.discounted == true) cleared = true
            if (InfuserData.totalPermille(s) == 0) exhausted = true
        }
        if (remaining > 0) {
            // Loose laudanum covers the rest, rounded up to whole units.
            val want = (remaining + UNIT - 1) / UNIT
            val got = takeLoose(player, want)
            if (got < want) return false
            var spare = got * UNIT - remaining
            remaining = 0
            if (spare > 0) {
                // The part of the last unit that was not needed goes back into the flasks.
                for (s in all) {
                    if (spare <= 0) break
                    val tier = InfuserData.tierOf(s) ?: continue
                    val flask = InfuserData.flask(s)
                    // Spare only fills free room, up to each tier's capacity; any spare beyond the
                    // total room is dropped.
                    val room = tier.capacity - flask
                    if (room <= 0) continue
                    val add = minOf(room, spare)
                    InfuserData.setFlask(s, flask + add); spare -= add
                }
            }
        }
        // Top the flasks back up after spending.
        var refilled = 0
        for (s in all) refilled += InfuserData.topUp(s)
        player.inventory.setChanged()
        if (announce) {
            // Draw after a large refill, pulse when a discounted tier paid, dry when a flask emptied.
            val level = player.level()
            // A refill of 9000 or more, nine units' worth, plays the draw sound, on the server
            // only.
            if (!level.isClientSide && refilled >= 9 * UNIT) {
                level.playSound(null, player.x, player.y, player.z, HexloveSounds.INFUSER_DRAW.value, SoundSource.PLAYERS, 0.34f, 1f)
            }
            if (cleared) playServer(player, HexloveSounds.INFUSER_PULSE.value, 0.26f)
            if (exhausted) playServer(player, HexloveSounds.INFUSER_DRY.value, 0.45f)
        }
        return remaining <= 0
    }

    fun topUpAudibly(player: Player, infuser: ItemStack) {
        if (InfuserData.topUp(infuser) <= 0) return
        playServer(player, HexloveSounds.INFUSER_DRAW.value, 0.42f)
    }

    private fun playServer(player: Player, sound: SoundEvent, volume: Float) {
        val level = player.level()
        if (level.isClientSide) return
        level.playSound(null, player.x, player.y, player.z, sound, SoundSource.PLAYERS, volume, 1f)
    }

    /** The worn infuser first, then carried infusers from the highest tier down. */
    private fun infusers(player: Player): List<ItemStack> {
        val worn = AccessoryInfuserAccess.wornInfuser(player)
        val out = ArrayList<ItemStack>(4)
        if (InfuserData.isInfuser(worn)) out.add(worn)
        val carried = ArrayList<ItemStack>(4)
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val s = inv.getItem(i)
            // Compared by identity, so the worn infuser is not listed twice if the same stack is
            // also in the inventory.
            if (s !== worn && InfuserData.isInfuser(s)) carried.add(s)
        }
        // The sort is stable, so infusers of the same tier keep their slot order.
        if (carried.size > 1) carried.sortByDescending { (it.item as InfuserItem).tier.ordinal }
        out.addAll(carried)
        return out
    }

    /** Draws one infuser's flask down to clear up to `debt`, topping the flask up whenever it is
     *  dry. Returns how much debt it cleared. */
    private fun drain(infuser: ItemStack, debt: Int): Int {
        val tier = InfuserData.tierOf(infuser) ?: return 0
        var cleared = 0
        var remaining = debt
        while (remaining > 0) {
            var flask = InfuserData.flask(infuser)
            // A dry flask is refilled through topUp; when nothing can be refilled, this infuser
            // stops paying.
            if (flask == 0) {
                val refilled = InfuserData.topUp(infuser)
                if (refilled == 0) break
                flask = InfuserData.flask(infuser)
                if (flask == 0) break
            }
            // Credit is capped at the remaining debt, so a flask never clears more than was asked.
            val drawn = minOf(flask, tier.drawFor(remaining))
            val credited = minOf(remaining, tier.clearedBy(drawn))
            // Stops the loop when a step would move nothing, which would otherwise repeat forever.
            if (drawn <= 0 || credited <= 0) break
            InfuserData.setFlask(infuser, flask - drawn)
            cleared += credited
            remaining -= credited
        }
        return cleared
    }

    /** Burns stored contents worth up to `permille`, whole items at a time; returns the amount burned. */
    private fun burnReserve(infuser: ItemStack, permille: Int): Int {
        if (permille <= 0) return 0
        val contents = InfuserData.contents(infuser)
        var left = permille
        var changed = false
        for (i in contents.indices) {
            val slot = contents[i]
            if (slot.isEmpty) continue
            val value = InfuserData.valueOf(slot)
            if (value <= 0) continue
            // Only whole items are burned: with 1500 left and items worth 1000, one burns and 500
            // stays unpaid.
            while (left >= value && !slot.isEmpty) {
                slot.shrink(1)
                left -= value
                changed = true
            }
            if (slot.isEmpty) contents[i] = ItemStack.EMPTY
        }
        if (changed) InfuserData.writeContents(infuser, contents)
        return permille - left
    }

    private fun looseUnits(player: Player): Int {
        var units = 0
        val laudanum: Item = HexloveItems.LAUDANUM.value
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val s = inv.getItem(i)
            if (s.`is`(laudanum)) units += s.count
        }
        return units
    }

    /** Takes up to `want` loose laudanum from the inventory; returns how many were taken. */
    private fun takeLoose(player: Player, want: Int): Int {
        if (want <= 0) return 0
        var left = want
        val laudanum: Item = HexloveItems.LAUDANUM.value
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            if (left <= 0) break
            val s = inv.getItem(i)
            if (!s.`is`(laudanum)) continue
            val take = minOf(left, s.count)
            s.shrink(take)
            // The emptied slot is reset to the empty stack.
            if (s.isEmpty) inv.setItem(i, ItemStack.EMPTY)
            left -= take
        }
        return want - left
    }

    /**
     * Burns up to `units` units of the player's laudanum: flasks first, then each infuser's stored
     * contents, then loose laudanum in whole units. Flasks are topped up afterwards. Takes what
     * exists and never fails.
     */
    fun burnUpTo(player: Player, units: Int) {
        var left = units * UNIT
        val all = infusers(player)
        // Pass 1: the flasks give first, in the order [infusers] returns them.
        for (s in all) {
            if (left <= 0) break
            val flask = InfuserData.flask(s)
            // Here the flask is drawn one to one against what is left, without the tier's drawFor
            // or clearedBy.
            val drawn = minOf(flask, left)
            if (drawn > 0) {
                InfuserData.setFlask(s, flask - drawn)
                left -= drawn
            }
            // What the flask could not pay comes from the infuser's stored contents.
            left -= burnReserve(s, left)
        }
        // Pass 2: loose laudanum covers the remainder in whole units.
        if (left >= UNIT) {
            val had = takeLoose(player, left / UNIT)
            left -= had * UNIT
        }
        for (s in all) InfuserData.topUp(s)
        player.inventory.setChanged()
    }

}

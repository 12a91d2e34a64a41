/*
 * Runs the world-soul altar screen for one player. On the server, ChargeData reads the player's
 * WorldAffection charge live each time the slot is queried, and addDataSlots syncs that value into
 * the client's SimpleContainerData, where charge reads it back. A button click reaches
 * clickMenuButton, which spends the charge through WorldAffection.embrace.
 */
package io.github.zallenex.hexlove.menu

import io.github.zallenex.hexlove.registry.HexloveMenus
import io.github.zallenex.hexlove.worldsoul.WorldAffection
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.AbstractContainerMenu
import net.minecraft.world.inventory.ContainerData
import net.minecraft.world.inventory.SimpleContainerData
import net.minecraft.world.item.ItemStack

/** Shows the player's world affection charge (data slot 0); button [EMBRACE_BUTTON] spends a full charge. */
class WorldSoulAltarMenu private constructor(
    containerId: Int,
    private val data: ContainerData,
    private val owner: Player?,
) : AbstractContainerMenu(HexloveMenus.WORLD_SOUL_ALTAR.value, containerId) {
    /** Client side: the charge arrives through the synced data slot. */
    constructor(containerId: Int, playerInventory: Inventory) : this(containerId, SimpleContainerData(1), null)

    /**
     * owner is set only by this server constructor, so the client copy has a null owner and
     * refuses every click.
     */
    constructor(containerId: Int, playerInventory: Inventory, player: Player) : this(containerId, ChargeData(player), player)

    init { addDataSlots(data) }

    val charge: Int get() = data.get(0)

    /**
     * The checks short-circuit in order, so embrace runs only for button 0 clicked by the owner,
     * and its result becomes the click's result.
     */
    override fun clickMenuButton(player: Player, id: Int): Boolean =
        id == EMBRACE_BUTTON && owner == player && WorldAffection.embrace(player)

    override fun stillValid(player: Player): Boolean = true

    override fun quickMoveStack(player: Player, index: Int): ItemStack = ItemStack.EMPTY

    private class ChargeData(private val player: Player) : ContainerData {
        /**
         * Every index reads the same live charge, and getCount of 1 means only index 0 is asked
         * for. set discards writes, so the charge changes only through WorldAffection.
         */
        override fun get(index: Int): Int = WorldAffection.memoryOf(player).charge.toInt()
        override fun set(index: Int, value: Int) = Unit
        override fun getCount(): Int = 1
    }

    companion object {
        const val EMBRACE_BUTTON = 0
    }
}

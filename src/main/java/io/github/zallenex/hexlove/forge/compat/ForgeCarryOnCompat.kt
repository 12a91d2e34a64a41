/*
 * When the carryon mod is loaded, installs a lookup into CarriedEntityAccess that treats a target
 * as carried when its UUID equals what CarriedEntities.getCarried returns for the player.
 */
package io.github.zallenex.hexlove.forge.compat

import io.github.zallenex.hexlove.Hexlove
import io.github.zallenex.hexlove.compat.CarriedEntityAccess
import net.minecraftforge.fml.ModList
import tschipp.carryon.CarriedEntities

object ForgeCarryOnCompat {

    /** Called whether or not Carry On is present; its classes are touched only when it is. */
    fun init() {
        if (!ModList.get().isLoaded("carryon")) return
        CarriedEntityAccess.install { player, target -> CarriedEntities.getCarried(player) == target }
        Hexlove.LOGGER.info("Enabled Carry On compatibility")
    }
}

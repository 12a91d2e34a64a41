/*
 * Registers the mod's eight menu types in the vanilla MENU registry through HexloveRegistrar, one
 * named entry each. Every entry's supplier builds a MenuType from a factory that takes a container
 * id and the player's inventory and constructs the matching menu class. Each entry passes
 * FeatureFlags.VANILLA_SET, so none of the menus depends on an optional feature flag.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.menu.VivisectorMenu
import io.github.zallenex.hexlove.item.InfuserTier
import io.github.zallenex.hexlove.menu.AmethystHeartMenu
import io.github.zallenex.hexlove.menu.InfuserMenu
import io.github.zallenex.hexlove.menu.VowAltarMenu
import io.github.zallenex.hexlove.menu.WeaverMenu
import io.github.zallenex.hexlove.menu.WorldSoulAltarMenu
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.flag.FeatureFlags
import net.minecraft.world.inventory.MenuType
import io.github.zallenex.hexlove.menu.SpellBeltMenu

/** Each type builds the client flavour of its menu; the server flavour comes from the opener's MenuProvider. */
object HexloveMenus : HexloveRegistrar<MenuType<*>>(
    key = Registries.MENU,
    registry = { BuiltInRegistries.MENU },
) {
    val BRASS_INFUSER = register("brass_infuser") { MenuType({ id, inventory -> InfuserMenu(id, inventory, InfuserTier.BRASS) }, FeatureFlags.VANILLA_SET) }
    // Shares InfuserMenu with BRASS_INFUSER and differs only in the InfuserTier argument, so a
    // change to InfuserMenu's constructor has to be made in both lambdas.
    val CRYSTALLIZED_INFUSER = register("crystallized_infuser") {
        MenuType({ id, inventory -> InfuserMenu(id, inventory, InfuserTier.CRYSTALLIZED) }, FeatureFlags.VANILLA_SET)
    }
    val WEAVER = register("weaver") { MenuType({ id, inventory -> WeaverMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
    val VOW_ALTAR = register("vow_altar") { MenuType({ id, inventory -> VowAltarMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
    val VIVISECTOR = register("vivisector") { MenuType({ id, inventory -> VivisectorMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
    val SPELL_BELT = register("spell_belt") { MenuType({ id, inventory -> SpellBeltMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
    val WORLD_SOUL_ALTAR = register("world_soul_altar") { MenuType({ id, inventory -> WorldSoulAltarMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
    val AMETHYST_HEART = register("amethyst_heart") { MenuType({ id, inventory -> AmethystHeartMenu(id, inventory) }, FeatureFlags.VANILLA_SET) }
}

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
import net.minecraft.world.inventory.MenuType
import io.github.zallenex.hexlove.menu.SpellBeltMenu

/** Each type builds the client flavour of its menu; the server flavour comes from the opener's MenuProvider. */
object HexloveMenus : HexloveRegistrar<MenuType<*>>(
    key = Registries.MENU,
    registry = { BuiltInRegistries.MENU },
) {
    val BRASS_INFUSER = register("brass_infuser") { MenuType { id, inventory -> InfuserMenu(id, inventory, InfuserTier.BRASS) } }
    val CRYSTALLIZED_INFUSER = register("crystallized_infuser") {
        MenuType { id, inventory -> InfuserMenu(id, inventory, InfuserTier.CRYSTALLIZED) }
    }
    val WEAVER = register("weaver") { MenuType { id, inventory -> WeaverMenu(id, inventory) } }
    val VOW_ALTAR = register("vow_altar") { MenuType { id, inventory -> VowAltarMenu(id, inventory) } }
    val VIVISECTOR = register("vivisector") { MenuType { id, inventory -> VivisectorMenu(id, inventory) } }
    val SPELL_BELT = register("spell_belt") { MenuType { id, inventory -> SpellBeltMenu(id, inventory) } }
    val WORLD_SOUL_ALTAR = register("world_soul_altar") { MenuType { id, inventory -> WorldSoulAltarMenu(id, inventory) } }
    val AMETHYST_HEART = register("amethyst_heart") { MenuType { id, inventory -> AmethystHeartMenu(id, inventory) } }
}

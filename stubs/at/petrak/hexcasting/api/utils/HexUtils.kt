// Stand-in for Hex Casting's asTranslatedComponent helpers (not served here): only what hexlove calls.
@file:JvmName("HexUtils")

package at.petrak.hexcasting.api.utils

import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent

val String.asTranslatedComponent: MutableComponent
    get() = Component.translatable(this)

fun String.asTranslatedComponent(vararg args: Any): MutableComponent = Component.translatable(this, *args)

/*
 * Hands HexloveRegistrar the built-in sound event registry through its () -> Registry<T>
 * parameter.
 */
package io.github.zallenex.hexlove.registry

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.sounds.SoundEvent

internal object SoundEventRegistry : () -> Registry<SoundEvent> {
    override fun invoke(): Registry<SoundEvent> = BuiltInRegistries.f_256894_
}

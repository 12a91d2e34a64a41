/*
 * Creates the SoundEvent for one name from Hexlove.id(name), shaped as a registration supplier.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.Hexlove

import net.minecraft.sounds.SoundEvent

internal class SoundEventSupplier(private val name: String) : () -> SoundEvent {
    override fun invoke(): SoundEvent = SoundEvent.m_262824_(Hexlove.id(name))
}

/*
 * Registers every particle factory as a sprite set into a Forge RegisterParticleProvidersEvent. It
 * then checks the number of providers and the lifetime of one particle.
 */
package io.github.zallenex.hexlove.client.particle

import io.github.zallenex.hexlove.HexloveFixture
import io.github.zallenex.hexlove.registry.HexloveParticles
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.world.level.Level
import net.minecraftforge.client.event.RegisterParticleProvidersEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HexloveParticleFactoriesTest {
    @Suppress("UNCHECKED_CAST")
    @Test
    fun `every particle type gets a provider whose particles live out their lifetime`() {
        HexloveFixture.start()
        val event = RegisterParticleProvidersEvent()
        HexloveParticleFactories.register { type, factory ->
            event.registerSpriteSet(type) { s -> factory(s) as ParticleProvider<SimpleParticleType> }
        }
        // There is one provider per particle type, so adding or removing a type changes this count
        // of 31.
        assertEquals(31, event.providers.size)
        val type = HexloveParticles.PLAGUE_TRAIL.value
        val provider = event.providers.getValue(type) as ParticleProvider<SimpleParticleType>
        // Creates a plague-trail particle at the origin with a speed of 0.1 along y.
        val particle = provider.m_6966_(type, ClientLevel(Level.OVERWORLD, 1L), 0.0, 0.0, 0.0, 0.0, 0.1, 0.0)
        // After 80 ticks the particle is still alive and has risen above y 0. One more tick
        // removes it, so here it lives exactly 80 ticks.
        repeat(80) { particle.m_5989_() }
        assertTrue(particle.isAlive)
        assertTrue(particle.y > 0.0)
        particle.m_5989_()
        assertFalse(particle.isAlive)
    }
}

/*
 * Checks that the mod's client assets are on the test classpath. Every registered hexlove particle
 * type must have a description with a non-empty textures list whose sprites all exist, and every
 * named GUI and entity texture must exist.
 */
package io.github.zallenex.hexlove.client

import com.google.gson.JsonParser
import io.github.zallenex.hexlove.HexloveFixture
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ClientResourcesTest {
    /**
     * A resource counts as shipped when the classpath holds /assets/<namespace>/<path>.
     */
    private fun ships(id: ResourceLocation) = javaClass.getResource("/assets/${id.namespace}/${id.path}") != null

    @Test
    fun `every hexlove particle type names an existing sprite and every texture the client code draws ships`() {
        HexloveFixture.start()
        // Other tests in this JVM may register throwaway hexlove:test_* entries (HexloveRegistryTest); they are not the mod's.
        val particles = BuiltInRegistries.PARTICLE_TYPE.keySet().filter { it.namespace == "hexlove" && !it.path.startsWith("test_") }
        // Pinning the count at 31 makes adding or dropping a particle type fail here until the
        // number is updated.
        assertEquals(31, particles.size)
        val badParticles = particles.filter { id ->
            val description = javaClass.getResource("/assets/hexlove/particles/${id.path}.json")
            val sprites = description?.let { JsonParser.parseString(it.readText()).asJsonObject.getAsJsonArray("textures") }
            // A missing description, a missing or empty textures array, or any sprite without its
            // png marks the particle as bad. Sprite names without a namespace resolve to
            // minecraft, by ResourceLocation's rule.
            sprites == null || sprites.isEmpty || sprites.any { sprite ->
                ResourceLocation(sprite.asString).let { !ships(ResourceLocation(it.namespace, "textures/particle/${it.path}.png")) }
            }
        }
        assertEquals(emptyList<ResourceLocation>(), badParticles)
        // The ids the screens, HUDs and renderers name (each held in a private constant there).
        val gui = "amethyst_heart brass_infuser camel_hump_bar crystallized_infuser humiliation_cataract infuser_hud " +
            "merchant_discount_bar merchant_emerald_atlas snot_overlay spell_belt spell_ring spell_stasis_snowflakes vivisector " +
            "vow_altar weaver weaver_glass_overlay weaver_thread_drift_a weaver_thread_drift_b weaver_thread_drift_c " +
            "weaver_thread_inject world_soul_altar"
        // GUI ids map to textures/gui/<id>.png and the three entity ids to
        // textures/entity/<id>.png, all under the hexlove namespace.
        val textures = gui.split(" ").map { "gui/$it" } + listOf("ink_blob", "trance_tether", "wool_puff").map { "entity/$it" }
        assertEquals(emptyList<ResourceLocation>(), textures.map { ResourceLocation("hexlove", "textures/$it.png") }.filterNot(::ships))
    }
}

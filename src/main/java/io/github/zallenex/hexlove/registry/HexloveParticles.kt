/*
 * Declares the mod's particle types and passes each one, under its name string, to the shared
 * registrar base's register for the built-in particle type registry. Every entry is a plain
 * SimpleParticleType with no extra data, and the only choice made per entry is the alwaysShow
 * flag. Kotlin runs these property initializers in declaration order the first time the object is
 * accessed, so all of these register calls are issued together at that point.
 */
package io.github.zallenex.hexlove.registry

import net.minecraft.core.particles.ParticleType
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries

object HexloveParticles : HexloveRegistrar<ParticleType<*>>(
    key = Registries.PARTICLE_TYPE,
    registry = { BuiltInRegistries.PARTICLE_TYPE },
) {
    // Most entries leave alwaysShow at false, so these particles stay under the client's normal
    // particle limiting.
    val DROWNING_DROP: Entry<SimpleParticleType> = simple("drowning_drop")

    val FEVER_SPARK: Entry<SimpleParticleType> = simple("fever_spark")

    val PLAGUE_TRAIL: Entry<SimpleParticleType> = simple("plague_trail")

    val PLAGUE_BOIL: Entry<SimpleParticleType> = simple("plague_boil")

    val PLAGUE_SPORE: Entry<SimpleParticleType> = simple("plague_spore")

    val PLAGUE_DRIP: Entry<SimpleParticleType> = simple("plague_drip")

    val DESICCATION_CRACK: Entry<SimpleParticleType> = simple("desiccation_crack")

    // The beam, flash, muzzle, tracer, stun and vardel_ entries pass alwaysShow = true, and
    // SimpleParticleType keeps that value as its override-limiter flag.
    val FEAST_BEAM: Entry<SimpleParticleType> = simple("feast_beam", alwaysShow = true)

    val PARASITE_BITE: Entry<SimpleParticleType> = simple("parasite_bite")

    val PARASITE_BURST: Entry<SimpleParticleType> = simple("parasite_burst")

    val FROST_SHIMMER: Entry<SimpleParticleType> = simple("frost_shimmer")

    val FROST_SHARD: Entry<SimpleParticleType> = simple("frost_shard")

    val COCOON_SILK: Entry<SimpleParticleType> = simple("cocoon_silk")

    val WITHER_BLOOD_DROP: Entry<SimpleParticleType> = simple("wither_blood_drop")

    val WITHER_DRAIN_BEAM: Entry<SimpleParticleType> = simple("wither_drain_beam", alwaysShow = true)

    val QUICKSAND_GRAIN: Entry<SimpleParticleType> = simple("quicksand_grain")

    val QUICKSAND_BUBBLE: Entry<SimpleParticleType> = simple("quicksand_bubble")

    val RAM_DUST: Entry<SimpleParticleType> = simple("ram_dust")

    val RAM_SWIRL: Entry<SimpleParticleType> = simple("ram_swirl")

    val SNEEZE_PUFF: Entry<SimpleParticleType> = simple("sneeze_puff")

    val SNOT_GLOB: Entry<SimpleParticleType> = simple("snot_glob")

    val MOLTEN_GEL_BUBBLE: Entry<SimpleParticleType> = simple("molten_gel_bubble")

    val LAVA_GEYSER_SPARK: Entry<SimpleParticleType> = simple("lava_geyser_spark")

    val LAVA_GEYSER_FLASH: Entry<SimpleParticleType> = simple("lava_geyser_flash", alwaysShow = true)

    val HOGLIN_MUZZLE_SPARK: Entry<SimpleParticleType> = simple("hoglin_muzzle_spark", alwaysShow = true)

    val HOGLIN_PELLET_TRACER: Entry<SimpleParticleType> = simple("hoglin_pellet_tracer", alwaysShow = true)

    val HOGLIN_STUN_STAR: Entry<SimpleParticleType> = simple("hoglin_stun_star", alwaysShow = true)

    // The property names say ZALLENEX but the registry ids keep the vardel_ prefix. Particle
    // definition files and /particle commands resolve by these id strings, so renaming the string
    // breaks them.
    val ZALLENEX_STITCH: Entry<SimpleParticleType> = simple("vardel_stitch", alwaysShow = true)

    val ZALLENEX_CURL: Entry<SimpleParticleType> = simple("vardel_curl", alwaysShow = true)

    val ZALLENEX_RIBBON: Entry<SimpleParticleType> = simple("vardel_ribbon", alwaysShow = true)

    val ZALLENEX_GLINT: Entry<SimpleParticleType> = simple("vardel_glint", alwaysShow = true)

    // Lets this object construct SimpleParticleType values directly and adds no behavior of its
    // own; every entry here is an instance of it, even though each is typed as SimpleParticleType.
    class SimpleType(alwaysShow: Boolean) : SimpleParticleType(alwaysShow)

    // The name becomes the registry path, and register gets a factory lambda instead of a built
    // instance, so the registrar decides when the type is made; for example, simple("feast_beam",
    // alwaysShow = true) supplies SimpleType(true).
    private fun simple(name: String, alwaysShow: Boolean = false): Entry<SimpleParticleType> =
        register(name) { SimpleType(alwaysShow) }
}

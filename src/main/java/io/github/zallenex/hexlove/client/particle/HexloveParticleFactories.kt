/*
 * Maps each Hexlove particle type to a function that builds its factory from a SpriteSet, handing
 * every pair to a caller-supplied attach callback. Registration itself happens inside attach, so
 * this code never touches a registry API directly. The caller decides when register runs and what
 * attach does with each pair.
 */
package io.github.zallenex.hexlove.client.particle

import io.github.zallenex.hexlove.registry.HexloveParticles
import net.minecraft.client.particle.SpriteSet
import net.minecraft.core.particles.SimpleParticleType

object HexloveParticleFactories {

    /**
     * attach receives 31 distinct particle types, one call per type, in the order written. Its
     * factory argument returns Any, so attach must accept whatever each Factory constructor
     * produces.
     */
    fun register(
        attach: (SimpleParticleType, (SpriteSet) -> Any) -> Unit,
    ) {
        // Each type is read through .value when register runs, not later. Each constructor
        // reference fits (SpriteSet) -> Any because that Factory is built from one SpriteSet.
        // Nothing is constructed here; attach decides when to invoke it.
        attach(HexloveParticles.DROWNING_DROP.value, DrowningDropParticle::Factory)
        attach(HexloveParticles.FEVER_SPARK.value, FeverSparkParticle::Factory)
        attach(HexloveParticles.PLAGUE_TRAIL.value, PlagueTrailParticle::Factory)
        attach(HexloveParticles.PLAGUE_BOIL.value, PlagueBoilParticle::Factory)
        attach(HexloveParticles.PLAGUE_SPORE.value, PlagueSporeParticle::Factory)
        attach(HexloveParticles.PLAGUE_DRIP.value, PlagueDripParticle::Factory)
        attach(HexloveParticles.DESICCATION_CRACK.value, DesiccationCrackParticle::Factory)
        attach(HexloveParticles.FEAST_BEAM.value, FeastBeamParticle::Factory)
        attach(HexloveParticles.PARASITE_BITE.value, ParasiteBiteParticle::Factory)
        attach(HexloveParticles.PARASITE_BURST.value, ParasiteBurstParticle::Factory)
        attach(HexloveParticles.FROST_SHIMMER.value, FrostShimmerParticle::Factory)
        attach(HexloveParticles.FROST_SHARD.value, FrostShardParticle::Factory)
        attach(HexloveParticles.COCOON_SILK.value, CocoonSilkParticle::Factory)
        attach(HexloveParticles.WITHER_BLOOD_DROP.value, WitherBloodDropParticle::Factory)
        attach(HexloveParticles.WITHER_DRAIN_BEAM.value, WitherDrainBeamParticle::Factory)
        attach(HexloveParticles.QUICKSAND_GRAIN.value, QuicksandGrainParticle::Factory)
        attach(HexloveParticles.QUICKSAND_BUBBLE.value, QuicksandBubbleParticle::Factory)
        attach(HexloveParticles.RAM_DUST.value, RamDustParticle::Factory)
        attach(HexloveParticles.RAM_SWIRL.value, RamSwirlParticle::Factory)
        attach(HexloveParticles.SNEEZE_PUFF.value, SneezePuffParticle::Factory)
        attach(HexloveParticles.SNOT_GLOB.value, SnotGlobParticle::Factory)
        attach(HexloveParticles.MOLTEN_GEL_BUBBLE.value, MoltenGelBubbleParticle::Factory)
        attach(HexloveParticles.LAVA_GEYSER_SPARK.value, LavaGeyserSparkParticle::Factory)
        attach(HexloveParticles.LAVA_GEYSER_FLASH.value, LavaGeyserFlashParticle::Factory)
        // Rows are independent of each other, so adding or reordering a type only requires the
        // matching Factory to take a single SpriteSet.
        attach(HexloveParticles.HOGLIN_MUZZLE_SPARK.value, HoglinMuzzleSparkParticle::Factory)
        attach(HexloveParticles.HOGLIN_PELLET_TRACER.value, HoglinPelletTracerParticle::Factory)
        attach(HexloveParticles.HOGLIN_STUN_STAR.value, HoglinStunStarParticle::Factory)
        // The four ZALLENEX types share ZallenexTrailParticle and differ only in the Kind given to its
        // factory.
        attach(HexloveParticles.ZALLENEX_STITCH.value) { sprites ->
            ZallenexTrailParticle.Factory(sprites, ZallenexTrailParticle.Kind.STITCH)
        }
        // Lambdas stand in where the constructor needs a second argument. Each captures its fixed
        // Kind and builds a fresh Factory per call.
        attach(HexloveParticles.ZALLENEX_CURL.value) { sprites ->
            ZallenexTrailParticle.Factory(sprites, ZallenexTrailParticle.Kind.CURL)
        }
        attach(HexloveParticles.ZALLENEX_RIBBON.value) { sprites ->
            ZallenexTrailParticle.Factory(sprites, ZallenexTrailParticle.Kind.RIBBON)
        }
        // Omitting this call would leave ZALLENEX_GLINT without a factory, even though the other
        // three variants work.
        attach(HexloveParticles.ZALLENEX_GLINT.value) { sprites ->
            ZallenexTrailParticle.Factory(sprites, ZallenexTrailParticle.Kind.GLINT)
        }
    }
}

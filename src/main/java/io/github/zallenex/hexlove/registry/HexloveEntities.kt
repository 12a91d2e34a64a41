package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.entity.MiniIronGolem
import io.github.zallenex.hexlove.entity.AngryBee
import io.github.zallenex.hexlove.entity.DummyReadout
import io.github.zallenex.hexlove.entity.MagicalDummyEntity
import io.github.zallenex.hexlove.entity.MiniZombie
import io.github.zallenex.hexlove.entity.SpeechBubble
import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import io.github.zallenex.hexlove.entity.PhantomIdeal
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ai.attributes.DefaultAttributes
import io.github.zallenex.hexlove.entity.spell.SpellAreaEntity
import io.github.zallenex.hexlove.entity.spell.SpellAuraEntity
import io.github.zallenex.hexlove.entity.spell.SpellBeamEntity
import io.github.zallenex.hexlove.entity.spell.SpellBoltEntity
import io.github.zallenex.hexlove.entity.spell.SpellCatBounceEntity
import io.github.zallenex.hexlove.entity.spell.SpellLavaGeyserEntity
import io.github.zallenex.hexlove.entity.spell.SpellMarkEntity
import io.github.zallenex.hexlove.entity.spell.SpellParasiteEntity
import io.github.zallenex.hexlove.entity.spell.SpellPinEntity
import io.github.zallenex.hexlove.entity.spell.SpellPlagueBoilEntity
import io.github.zallenex.hexlove.entity.spell.SpellStasisEntity
import io.github.zallenex.hexlove.entity.spell.SpellTouchEntity
import io.github.zallenex.hexlove.entity.spell.SpellWebRopeEntity
import io.github.zallenex.hexlove.entity.spell.SpellWebStrandEntity
import io.github.zallenex.hexlove.entity.spell.SpellWeightEntity

object HexloveEntities : HexloveRegistrar<EntityType<*>>(
    key = Registries.ENTITY_TYPE,
    registry = { BuiltInRegistries.ENTITY_TYPE },
) {
    val OPENING_HEART_DISPLAY = register("opening_heart_display") { EntityType(::OpeningHeartDisplay, 0.5f, 0.5f) }
    val SPELL_AREA = register("spell_area") { EntityType(::SpellAreaEntity, 1.0f, 0.5f) }
    val SPELL_AURA = register("spell_aura") { EntityType(::SpellAuraEntity, 0.5f, 0.5f) }
    val SPELL_BEAM = register("spell_beam") { EntityType(::SpellBeamEntity, 0.25f, 0.25f) }
    val SPELL_BOLT = register("spell_bolt") { EntityType(::SpellBoltEntity, 0.25f, 0.25f) }
    val SPELL_CAT_BOUNCE = register("spell_cat_bounce") { EntityType(::SpellCatBounceEntity, 0.25f, 0.25f) }
    val SPELL_LAVA_GEYSER = register("spell_lava_geyser") { EntityType(::SpellLavaGeyserEntity, 0.5f, 0.5f) }
    val SPELL_MARK = register("spell_mark") { EntityType(::SpellMarkEntity, 0.5f, 0.5f) }
    val SPELL_PARASITE = register("spell_parasite") { EntityType(::SpellParasiteEntity, 0.25f, 0.25f) }
    val SPELL_PIN = register("spell_pin") { EntityType(::SpellPinEntity, 0.25f, 0.25f) }
    val SPELL_PLAGUE_BOIL = register("spell_plague_boil") { EntityType(::SpellPlagueBoilEntity, 0.5f, 0.5f) }
    val SPELL_STASIS = register("spell_stasis") { EntityType(::SpellStasisEntity, 0.5f, 0.5f) }
    val SPELL_TOUCH = register("spell_touch") { EntityType(::SpellTouchEntity, 0.25f, 0.25f) }
    val SPELL_WEB_ROPE = register("spell_web_rope") { EntityType(::SpellWebRopeEntity, 0.25f, 0.25f) }
    val SPELL_WEB_STRAND = register("spell_web_strand") { EntityType(::SpellWebStrandEntity, 0.1f, 0.1f) }
    val SPELL_WEIGHT = register("spell_weight") { EntityType(::SpellWeightEntity, 0.5f, 0.5f) }
    val PHANTOM_IDEAL = register("phantom_ideal") { EntityType(::PhantomIdeal, 0.6f, 1.8f) }
    val MINI_IRON_GOLEM = register("mini_iron_golem") { EntityType(::MiniIronGolem, 0.7f, 1.35f).also { DefaultAttributes.put(it, MiniIronGolem.createAttributes().build()) } }
    val SPEECH_BUBBLE = register("speech_bubble") { EntityType(::SpeechBubble, 0.1f, 0.1f) }
    val ANGRY_BEE = register("angry_bee") { EntityType(::AngryBee, 0.7f, 0.6f).also { DefaultAttributes.put(it, AngryBee.createAttributes().build()) } }
    val MINI_ZOMBIE = register("mini_zombie") { EntityType(::MiniZombie, 0.3f, 0.975f).also { DefaultAttributes.put(it, MiniZombie.createAttributes().build()) } }
    val MAGICAL_DUMMY = register("magical_dummy") { EntityType(::MagicalDummyEntity, 0.6f, 1.95f).also { DefaultAttributes.put(it, MagicalDummyEntity.createAttributes().build()) } }
    val DUMMY_READOUT = register("dummy_readout") { EntityType(::DummyReadout, 0.1f, 0.1f) }
}

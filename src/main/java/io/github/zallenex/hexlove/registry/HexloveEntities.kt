/*
 * Registers every entity type with its hitbox and mob category, then hooks attribute builders for
 * the living ones. Each builder gets a constructor reference and is sized width then height in
 * blocks, and the string passed to build repeats the registry path. The init block runs after
 * every property initializer above it, so it can name each type it needs.
 */
package io.github.zallenex.hexlove.registry

import io.github.zallenex.hexlove.entity.MiniIronGolem
import io.github.zallenex.hexlove.entity.AngryBee
import io.github.zallenex.hexlove.entity.DummyReadout
import io.github.zallenex.hexlove.entity.MagicalDummyEntity
import io.github.zallenex.hexlove.entity.MiniZombie
import io.github.zallenex.hexlove.entity.SpeechBubble
import io.github.zallenex.hexlove.entity.OpeningHeartDisplay
import io.github.zallenex.hexlove.entity.PhantomIdeal
import dev.architectury.registry.level.entity.EntityAttributeRegistry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobCategory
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
    // Most types use MobCategory.MISC. Only ANGRY_BEE (CREATURE) and MINI_ZOMBIE (MONSTER) differ,
    // which counts them under those categories' spawn caps.
    val OPENING_HEART_DISPLAY = register("opening_heart_display") { EntityType.Builder.of(::OpeningHeartDisplay, MobCategory.MISC).sized(0.5f, 0.5f).build("opening_heart_display") }
    // SPELL_AREA is the only flat box, 1.0 wide by 0.5 tall. The other spell types are cubes of
    // 0.1, 0.25 or 0.5.
    val SPELL_AREA = register("spell_area") { EntityType.Builder.of(::SpellAreaEntity, MobCategory.MISC).sized(1.0f, 0.5f).build("spell_area") }
    val SPELL_AURA = register("spell_aura") { EntityType.Builder.of(::SpellAuraEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_aura") }
    val SPELL_BEAM = register("spell_beam") { EntityType.Builder.of(::SpellBeamEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_beam") }
    val SPELL_BOLT = register("spell_bolt") { EntityType.Builder.of(::SpellBoltEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_bolt") }
    val SPELL_CAT_BOUNCE = register("spell_cat_bounce") { EntityType.Builder.of(::SpellCatBounceEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_cat_bounce") }
    val SPELL_LAVA_GEYSER = register("spell_lava_geyser") { EntityType.Builder.of(::SpellLavaGeyserEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_lava_geyser") }
    val SPELL_MARK = register("spell_mark") { EntityType.Builder.of(::SpellMarkEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_mark") }
    val SPELL_PARASITE = register("spell_parasite") { EntityType.Builder.of(::SpellParasiteEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_parasite") }
    val SPELL_PIN = register("spell_pin") { EntityType.Builder.of(::SpellPinEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_pin") }
    val SPELL_PLAGUE_BOIL = register("spell_plague_boil") { EntityType.Builder.of(::SpellPlagueBoilEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_plague_boil") }
    val SPELL_STASIS = register("spell_stasis") { EntityType.Builder.of(::SpellStasisEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_stasis") }
    val SPELL_TOUCH = register("spell_touch") { EntityType.Builder.of(::SpellTouchEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_touch") }
    val SPELL_WEB_ROPE = register("spell_web_rope") { EntityType.Builder.of(::SpellWebRopeEntity, MobCategory.MISC).sized(0.25f, 0.25f).build("spell_web_rope") }
    // At 0.1 by 0.1, SPELL_WEB_STRAND shares the smallest box with SPEECH_BUBBLE and
    // DUMMY_READOUT.
    val SPELL_WEB_STRAND = register("spell_web_strand") { EntityType.Builder.of(::SpellWebStrandEntity, MobCategory.MISC).sized(0.1f, 0.1f).build("spell_web_strand") }
    val SPELL_WEIGHT = register("spell_weight") { EntityType.Builder.of(::SpellWeightEntity, MobCategory.MISC).sized(0.5f, 0.5f).build("spell_weight") }
    // At 0.6 by 1.8, PHANTOM_IDEAL is second in height only to MAGICAL_DUMMY's 0.6 by 1.95.
    val PHANTOM_IDEAL = register("phantom_ideal") { EntityType.Builder.of(::PhantomIdeal, MobCategory.MISC).sized(0.6f, 1.8f).build("phantom_ideal") }
    // 0.7 wide by 1.35 tall, the widest box here apart from SPELL_AREA.
    val MINI_IRON_GOLEM = register("mini_iron_golem") { EntityType.Builder.of(::MiniIronGolem, MobCategory.MISC).sized(0.7f, 1.35f).build("mini_iron_golem") }
    val SPEECH_BUBBLE = register("speech_bubble") { EntityType.Builder.of(::SpeechBubble, MobCategory.MISC).sized(0.1f, 0.1f).build("speech_bubble") }
    // ANGRY_BEE is wider than it is tall, at 0.7 by 0.6.
    val ANGRY_BEE = register("angry_bee") { EntityType.Builder.of(::AngryBee, MobCategory.CREATURE).sized(0.7f, 0.6f).build("angry_bee") }
    // At 0.3 by 0.975, exactly half of MAGICAL_DUMMY's 0.6 by 1.95 on both axes.
    val MINI_ZOMBIE = register("mini_zombie") { EntityType.Builder.of(::MiniZombie, MobCategory.MONSTER).sized(0.3f, 0.975f).build("mini_zombie") }
    val MAGICAL_DUMMY = register("magical_dummy") { EntityType.Builder.of(::MagicalDummyEntity, MobCategory.MISC).sized(0.6f, 1.95f).build("magical_dummy") }
    val DUMMY_READOUT = register("dummy_readout") { EntityType.Builder.of(::DummyReadout, MobCategory.MISC).sized(0.1f, 0.1f).build("dummy_readout") }

    // Only these five types get attribute builders here. Each type is passed as a lambda over
    // .value, so it is looked up when Architectury calls the lambda, not when init runs.
    init {
        // Living types get their attributes through Architectury, which hands them to Forge's attribute-creation event.
        EntityAttributeRegistry.register({ PHANTOM_IDEAL.value }) { LivingEntity.m_21183_() }
        // PHANTOM_IDEAL above takes LivingEntity's m_21183_ builder unchanged, while these four
        // take the createAttributes builder their own class defines.
        EntityAttributeRegistry.register({ MINI_IRON_GOLEM.value }) { MiniIronGolem.createAttributes() }
        EntityAttributeRegistry.register({ ANGRY_BEE.value }) { AngryBee.createAttributes() }
        EntityAttributeRegistry.register({ MINI_ZOMBIE.value }) { MiniZombie.createAttributes() }
        EntityAttributeRegistry.register({ MAGICAL_DUMMY.value }) { MagicalDummyEntity.createAttributes() }
    }
}

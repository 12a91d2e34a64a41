package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.item.ThreadData
import io.github.zallenex.hexlove.soul.SoulThreadColours
import java.util.Locale
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.monster.EnderMan
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

/**
 * The body a [MagicalDummyEntity] takes from a simulacrum thread's donor.
 *
 * Everything the donor body *is* (its armour, its mob-type, its alignment, what it refuses to take,
 * whether it fears water, whether it dodges projectiles) is copied once from the thread and carried
 * **statically** on the entity.
 *
 * Nothing in this file knows the name of a single mob.
 */
data class DummyPhysiology(

    /** The donor entity type, or `null` for an untreaded dummy. */
    val donor: ResourceLocation?,

    val mobType: MobType,
    val armour: Double,
    val toughness: Double,
    val knockbackResistance: Double,

    /**
     * The donor was an Enderman, which dodges projectiles.
     */
    val dodgesProjectiles: Boolean,

    /**
     * The donor was an [Enemy].
     */
    val hostile: Boolean,

    /** The donor's entity type is fire immune. */
    val fireImmune: Boolean,

    /** The donor takes damage from water ([net.minecraft.world.entity.LivingEntity.isSensitiveToWater]). */
    val waterSensitive: Boolean,

    /**
     * Status effects the donor's body could not be affected by.
     */
    val effectImmunities: Set<ResourceLocation>,

    /**
     * The simulacrum thread's filament colour — this dummy's own.
     */
    val colour: Int,
) {

    /** Whether a simulacrum thread is tied to this dummy at all. */
    val threaded: Boolean get() = donor != null

    /** The name of the donor's entity type. `null` for an untreaded dummy. */
    fun donorName(): Component? {
        val donor = donor ?: return null
        // A donor id that is no longer registered gives null, the same as an untreaded dummy.
        return BuiltInRegistries.f_256780_.m_6612_(donor).orElse(null)?.m_20676_()
    }

    /** Whether the donor's body refused [effect]. */
    fun refuses(effect: MobEffect): Boolean =
        effectImmunities.isNotEmpty() &&
                BuiltInRegistries.f_256974_.m_7981_(effect) in effectImmunities

    /** A readout of this body's traits. */
    fun describe(): MutableComponent {
        val traits = mutableListOf<Component>()

        // The undefined type has no key here, so it adds no trait.
        MOB_TYPE_KEYS[mobType]?.let { traits += Component.m_237115_(it) }
        if (hostile) traits += Component.m_237115_(KEY_HOSTILE)
        if (fireImmune) traits += Component.m_237115_(KEY_FIREPROOF)
        if (waterSensitive) traits += Component.m_237115_(KEY_WATER_WEAK)
        if (dodgesProjectiles) traits += Component.m_237115_(KEY_DODGES)

        // Zero values are left out of the readout. An armour of 4.0 shows as "4", and 2.5 shows as
        // "2.5".
        if (armour > 0.0) traits += Component.m_237110_(KEY_ARMOUR, number(armour))
        if (toughness > 0.0) traits += Component.m_237110_(KEY_TOUGHNESS, number(toughness))
        if (knockbackResistance > 0.0) traits += Component.m_237110_(KEY_STEADY, number(knockbackResistance))

        val immunities = immunityNames()
        // The list of names is one argument, filled into a single immunity trait.
        if (immunities != null) traits += Component.m_237110_(KEY_IMMUNE, immunities)

        // An untreaded dummy still has a body, just an unremarkable one.
        if (traits.isEmpty()) traits += Component.m_237115_(KEY_PLAIN)

        // This starts empty and is filled in order, so the readout follows the order traits were
        // added above.
        val joined = Component.m_237119_()
        // The separator goes between traits only, never before the first or after the last. Three
        // traits give "a · b · c".
        traits.forEachIndexed { index, trait ->
            if (index > 0) joined.m_7220_(Component.m_237113_(SEPARATOR))
            joined.m_7220_(trait)
        }
        return Component.m_237110_(KEY_BODY, joined)
    }

    private fun immunityNames(): Component? {
        // Ids no longer in the effect registry are dropped. If none resolve, there is no immunity
        // trait, even though effectImmunities is non-empty.
        val effects = effectImmunities.mapNotNull { BuiltInRegistries.f_256974_.m_6612_(it).orElse(null) }
        val names = effects.map { Component.m_237115_(it.m_19481_()) }
        if (names.isEmpty()) return null

        val list = Component.m_237119_()
        for (i in names.indices) {
            // Effect names use a comma, unlike the trait separator, so the whole list stays one
            // trait in the readout.
            if (i > 0) list.m_7220_(Component.m_237113_(", "))
            list.m_7220_(names[i])
        }
        return list
    }

    /**
     * This body written to NBT, read back by [read].
     *
     * An untreaded body writes no donor field.
     */
    fun save(): CompoundTag {
        val tag = CompoundTag()
        // With no donor field, read() returns EMPTY whatever else was written.
        donor?.let { tag.m_128359_(DONOR, it.toString()) }

        // Only the four mob types in MOB_TYPES plus the undefined one survive a save. Any other
        // type is written as "undefined" and reads back as the plain type.
        val kind = MOB_TYPES.entries.firstOrNull { it.value == mobType }?.key ?: UNDEFINED
        tag.m_128359_(MOB_TYPE, kind)

        tag.m_128347_(ARMOUR, armour)
        tag.m_128347_(TOUGHNESS, toughness)
        tag.m_128347_(KNOCKBACK, knockbackResistance)

        tag.m_128379_(DODGE, dodgesProjectiles)
        tag.m_128379_(HOSTILE, hostile)
        tag.m_128379_(FIREPROOF, fireImmune)
        tag.m_128379_(WATER_WEAK, waterSensitive)

        // An empty set writes no list. read() gets an empty list for the missing key, so it
        // round-trips to an empty set.
        if (effectImmunities.isNotEmpty()) {
            val immune = ListTag()
            for (effect in effectImmunities) immune.add(StringTag.m_129297_(effect.toString()))
            tag.m_128365_(IMMUNE, immune)
        }

        tag.m_128405_(COLOUR, colour)
        return tag
    }

    companion object {
        /**
         * This is the default filament colour for untreaded dummies. It is also the fallback when
         * a saved colour reads as 0.
         */
        const val AMETHYST = 0xB86EE0
        /**
         * These tag names are read back by read(). Changing one makes existing saves lose that
         * field silently.
         */
        private const val DONOR = "donor"
        private const val MOB_TYPE = "mobType"
        private const val ARMOUR = "armour"
        private const val TOUGHNESS = "toughness"
        private const val KNOCKBACK = "knockback"
        private const val DODGE = "dodge"
        private const val HOSTILE = "hostile"
        private const val FIREPROOF = "fireproof"
        private const val WATER_WEAK = "waterWeak"
        private const val IMMUNE = "immune"
        private const val COLOUR = "colour"
        private const val UNDEFINED = "undefined"

        private const val SEPARATOR = " · "

        private const val KEY_BODY = "entity.hexlove.magical_dummy.readout.body"
        private const val KEY_HOSTILE = "entity.hexlove.magical_dummy.trait.hostile"
        private const val KEY_FIREPROOF = "entity.hexlove.magical_dummy.trait.fireproof"
        private const val KEY_WATER_WEAK = "entity.hexlove.magical_dummy.trait.water_weak"
        private const val KEY_DODGES = "entity.hexlove.magical_dummy.trait.dodges"
        private const val KEY_ARMOUR = "entity.hexlove.magical_dummy.trait.armour"
        private const val KEY_TOUGHNESS = "entity.hexlove.magical_dummy.trait.toughness"
        private const val KEY_STEADY = "entity.hexlove.magical_dummy.trait.steady"
        private const val KEY_IMMUNE = "entity.hexlove.magical_dummy.trait.immune"
        private const val KEY_PLAIN = "entity.hexlove.magical_dummy.trait.plain"

        /**
         * These string keys are what saved bodies hold. Renaming one makes older saves fall back
         * to the undefined type.
         */
        private val MOB_TYPES = mapOf(
            UNDEFINED to MobType.f_21640_,
            "undead" to MobType.f_21641_,
            "arthropod" to MobType.f_21642_,
            "illager" to MobType.f_21643_,
            "water" to MobType.f_21644_,
        )

        private val MOB_TYPE_KEYS = mapOf(
            MobType.f_21641_ to "entity.hexlove.magical_dummy.trait.undead",
            MobType.f_21642_ to "entity.hexlove.magical_dummy.trait.arthropod",
            MobType.f_21643_ to "entity.hexlove.magical_dummy.trait.illager",
            MobType.f_21644_ to "entity.hexlove.magical_dummy.trait.aquatic",
        )

        /** An untreaded dummy's body: a plain thing that refuses nothing, tied to nothing. */
        val EMPTY = DummyPhysiology(
            donor = null,
            mobType = MobType.f_21640_,
            armour = 0.0,
            toughness = 0.0,
            knockbackResistance = 0.0,
            dodgesProjectiles = false,
            hostile = false,
            fireImmune = false,
            waterSensitive = false,
            effectImmunities = emptySet(),
            colour = AMETHYST,
        )

        /** Whether [entity] counts as hostile: an [Enemy], or a dummy whose body is hostile. */
        @JvmStatic
        fun hostileBody(entity: LivingEntity): Boolean =
            entity is Enemy || (entity as? MagicalDummyEntity)?.body?.hostile == true

        /**
         * Read defensively: a missing donor gives [EMPTY], an unknown mob type resolves to the
         * undefined one.
         */
        fun read(tag: CompoundTag): DummyPhysiology {
            // A missing donor field reads as an empty string, so it gives EMPTY and every other
            // field is ignored. A donor the parse turns into null gives EMPTY the same way.
            val donor = tag.m_128461_(DONOR).takeIf { it.isNotEmpty() }?.let(ResourceLocation::m_135820_)
                ?: return EMPTY

            // A stored colour of 0 is indistinguishable from a missing one, so it reads back as
            // AMETHYST. A saved body can therefore never keep a colour of exactly 0.
            return DummyPhysiology(
                donor = donor,
                mobType = MOB_TYPES[tag.m_128461_(MOB_TYPE)] ?: MobType.f_21640_,
                armour = tag.m_128459_(ARMOUR),
                toughness = tag.m_128459_(TOUGHNESS),
                knockbackResistance = tag.m_128459_(KNOCKBACK),
                dodgesProjectiles = tag.m_128471_(DODGE),
                hostile = tag.m_128471_(HOSTILE),
                fireImmune = tag.m_128471_(FIREPROOF),
                waterSensitive = tag.m_128471_(WATER_WEAK),
                // 8 is the string tag type
                effectImmunities = tag.m_128437_(IMMUNE, 8)
                    .mapNotNullTo(mutableSetOf()) { ResourceLocation.m_135820_(it.m_7916_()) },
                colour = tag.m_128451_(COLOUR).let { if (it == 0) AMETHYST else it },
            )
        }

        /**
         * Capture [thread]'s donor body. Does not spawn it: the donor is instantiated only to be read,
         * and discarded before the method returns.
         */
        fun of(level: Level, thread: ItemStack): DummyPhysiology {
            // Both the id and the type must resolve. If either fails, the thread yields the plain
            // body rather than a partly filled one.
            val location = ThreadData.donorId(thread) ?: return EMPTY
            val type = ThreadData.donor(thread) ?: return EMPTY

            // A donor that cannot be instantiated leaves only what its type tells.
            val probe = runCatching { type.m_20615_(level) }.getOrNull() as? LivingEntity

            // Only fireImmune comes from the type. Every other trait needs the probe and falls
            // back to EMPTY's values when it is null, so a failed probe still reports fire
            // immunity.
            val physiology = DummyPhysiology(
                donor = location,
                mobType = probe?.m_6336_() ?: MobType.f_21640_,
                armour = probe?.m_21051_(Attributes.f_22284_)?.m_22135_() ?: 0.0,
                toughness = probe?.m_21051_(Attributes.f_22285_)?.m_22135_() ?: 0.0,
                knockbackResistance = probe?.m_21051_(Attributes.f_22278_)?.m_22135_() ?: 0.0,
                dodgesProjectiles = probe is EnderMan,
                hostile = probe is Enemy,
                fireImmune = type.m_20672_(),
                waterSensitive = probe?.m_6126_() == true,
                effectImmunities = probe?.let { refusedEffects(it) } ?: emptySet(),
                colour = SoulThreadColours.filament(location, ThreadData.integrity(thread)),
            )

            // Copied, not kept. The probe existed only so it could be asked what it is.
            probe?.m_146870_()

            // By this point the probe has been discarded. The returned body holds only copied
            // values, not the probe itself.
            return physiology
        }

        /**
         * The effects [probe] cannot be affected by, found by asking it about each registered effect.
         */
        private fun refusedEffects(probe: LivingEntity): Set<ResourceLocation> =
            BuiltInRegistries.f_256974_.m_6579_()
                .filterNot { entry -> probe.m_7301_(MobEffectInstance(entry.value, 1)) }
                .mapTo(mutableSetOf()) { it.key.m_135782_() }

        /** A whole number where one will do: `1` rather than `1.0`. */
        private fun number(value: Double): String =
            if (value == value.toInt().toDouble()) value.toInt().toString()
            else String.format(Locale.ROOT, "%.1f", value)
    }
}

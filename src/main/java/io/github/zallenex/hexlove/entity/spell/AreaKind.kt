package io.github.zallenex.hexlove.entity.spell

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.cast.SpellImpact

import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity

/**
 * What a [SpellAreaEntity] does on contact. Each kind carries its default
 * colour and [apply].
 */
enum class AreaKind(
    val defaultColour: Int,
    val apply: (target: LivingEntity, area: SpellAreaEntity, ctx: SpellCtx?) -> Unit,
) {
    /** Slows whoever wades in. */
    PIG_MUD(0x6B4A2F, { v, _, _ -> SpellImpact.effect(v, MobEffects.f_19597_, 40, 2) }),

    /** Pacifies and blinds the victim. */
    SHEEP_WOOL(0xF2EFE6, { v, a, ctx -> applySheepWool(v, a, ctx) }),

    /** Magic damage plus a knockback away from the zone. */
    CREEPER_BLAST(0x2E7D32, { v, a, ctx -> applyCreeperBlast(v, a, ctx) }),

    /** Sets the victim on fire. */
    GHAST_CRATER(0xFF7A3A, { v, _, _ -> v.m_20254_(5) }),

    /** Instant harm followed by mining fatigue. */
    WITCH_LINGER(0x7A3AFF, { v, _, _ ->
        SpellImpact.effect(v, MobEffects.f_19602_, 1, 0)
        // Both calls run on every contact, so a victim still inside gets the 100-duration effect
        // applied again each time.
        SpellImpact.effect(v, MobEffects.f_19599_, 100, 0)
    }),

    /** No contact effect. */
    RAIN_CLOUD(0x8FB4FF, { _, _, _ -> }),

    /** Poison and weakness. */
    MOOSHROOM_ZONE(0xC81E1E, { v, _, _ ->
        SpellImpact.effect(v, MobEffects.f_19614_, 60, 0)
        // Both effects share duration 60 and amplifier 0, so they are applied with equal length.
        SpellImpact.effect(v, MobEffects.f_19613_, 60, 0)
    }),

    /** Half-potency magic damage plus mining fatigue. */
    ELDER_BEAM(0x445E77, { v, a, ctx -> applyElderBeam(v, a, ctx) }),

    /** A single strike, skipped once the fang has already struck. */
    EVOKER_FANG(0xE6DDC4, { v, a, ctx -> applyEvokerFang(v, a, ctx) }),

    /** Blindness. */
    SQUID_INK(0x0A0F1C, { v, _, _ ->
        SpellImpact.effect(v, MobEffects.f_19610_, 60, 0)
    }),

    /** No contact effect. */
    QUICKSAND(0x9C7B45, { _, _, _ -> }),
}

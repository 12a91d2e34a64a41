// Stand-in for Minecraft's MobEffects (not served here): the vanilla effects hexlove names, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    private MobEffects() {}

    /**
     * Registry ids here follow the field names, so speed, haste, strength, nausea, resistance,
     * jump_boost, instant_damage and others differ from the game's ids.
     */
    public static final MobEffect ABSORPTION = register("absorption", MobEffectCategory.BENEFICIAL), f_19617_ = ABSORPTION;
    public static final MobEffect BLINDNESS = register("blindness", MobEffectCategory.HARMFUL), f_19610_ = BLINDNESS;
    public static final MobEffect CONFUSION = register("confusion", MobEffectCategory.HARMFUL), f_19604_ = CONFUSION;
    public static final MobEffect DAMAGE_BOOST = register("damage_boost", MobEffectCategory.BENEFICIAL), f_19600_ = DAMAGE_BOOST;
    public static final MobEffect DAMAGE_RESISTANCE = register("damage_resistance", MobEffectCategory.BENEFICIAL), f_19606_ = DAMAGE_RESISTANCE;
    public static final MobEffect DARKNESS = register("darkness", MobEffectCategory.HARMFUL), f_216964_ = DARKNESS;
    public static final MobEffect DIG_SLOWDOWN = register("dig_slowdown", MobEffectCategory.HARMFUL), f_19599_ = DIG_SLOWDOWN;
    public static final MobEffect DIG_SPEED = register("dig_speed", MobEffectCategory.BENEFICIAL), f_19598_ = DIG_SPEED;
    public static final MobEffect DOLPHINS_GRACE = register("dolphins_grace", MobEffectCategory.BENEFICIAL), f_19593_ = DOLPHINS_GRACE;
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL), f_19607_ = FIRE_RESISTANCE;
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL), f_19619_ = GLOWING;
    public static final MobEffect HARM = register("harm", MobEffectCategory.HARMFUL), f_19602_ = HARM;
    public static final MobEffect HEALTH_BOOST = register("health_boost", MobEffectCategory.BENEFICIAL), f_19616_ = HEALTH_BOOST;
    public static final MobEffect HUNGER = register("hunger", MobEffectCategory.HARMFUL), f_19612_ = HUNGER;
    public static final MobEffect INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL), f_19609_ = INVISIBILITY;
    public static final MobEffect JUMP = register("jump", MobEffectCategory.BENEFICIAL), f_19603_ = JUMP;
    public static final MobEffect LEVITATION = register("levitation", MobEffectCategory.HARMFUL), f_19620_ = LEVITATION;
    public static final MobEffect LUCK = register("luck", MobEffectCategory.BENEFICIAL), f_19621_ = LUCK;
    public static final MobEffect MOVEMENT_SLOWDOWN = register("movement_slowdown", MobEffectCategory.HARMFUL), f_19597_ = MOVEMENT_SLOWDOWN;
    public static final MobEffect MOVEMENT_SPEED = register("movement_speed", MobEffectCategory.BENEFICIAL), f_19596_ = MOVEMENT_SPEED;
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL), f_19611_ = NIGHT_VISION;
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL), f_19614_ = POISON;
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL), f_19605_ = REGENERATION;
    public static final MobEffect SATURATION = register("saturation", MobEffectCategory.BENEFICIAL), f_19618_ = SATURATION;
    public static final MobEffect SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL), f_19591_ = SLOW_FALLING;
    public static final MobEffect UNLUCK = register("unluck", MobEffectCategory.HARMFUL), f_19590_ = UNLUCK;
    public static final MobEffect WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL), f_19608_ = WATER_BREATHING;
    public static final MobEffect WEAKNESS = register("weakness", MobEffectCategory.HARMFUL), f_19613_ = WEAKNESS;
    public static final MobEffect WITHER = register("wither", MobEffectCategory.HARMFUL), f_19615_ = WITHER;

    /**
     * Every effect gets the same colour value and no attribute modifiers, where the game gives
     * each effect its own colour and some, such as speed, modifiers.
     */
    static MobEffect register(String id, MobEffectCategory category) { return Registry.register(BuiltInRegistries.MOB_EFFECT, new ResourceLocation(id), new MobEffect(category, 0xFFFFFF)); }
}

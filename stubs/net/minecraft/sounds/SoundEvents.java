// Stand-in for Minecraft's SoundEvents (not served here): the vanilla sounds hexlove names, registered in BuiltInRegistries.SOUND_EVENT.
// Sounds the mod names only by SRG field are registered under that name.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Ids here are the given strings, unlike Minecraft, which registers this sound as
     * entity.generic.explode, so lookups by vanilla id do not match.
     */
    public static final SoundEvent GENERIC_EXPLODE = register("generic_explode");
    public static final SoundEvent GOAT_RAM_IMPACT = register("goat_ram_impact");
    public static final SoundEvent SPIDER_DEATH = register("spider_death");
    public static final SoundEvent TRIPWIRE_CLICK_OFF = register("tripwire_click_off");
    public static final SoundEvent TRIPWIRE_CLICK_ON = register("tripwire_click_on");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent f_11675_ = register("f_11675_");
    public static final SoundEvent f_11678_ = register("f_11678_");
    public static final SoundEvent f_11705_ = register("f_11705_");
    public static final SoundEvent f_11837_ = register("f_11837_");
    public static final SoundEvent f_11847_ = register("f_11847_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_11871_ = register("f_11871_");
    public static final SoundEvent f_11912_ = register("f_11912_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11923_ = register("f_11923_");
    public static final SoundEvent f_11937_ = register("f_11937_");
    public static final SoundEvent f_12233_ = register("f_12233_");
    public static final SoundEvent f_12382_ = register("f_12382_");
    public static final SoundEvent f_12386_ = register("f_12386_");
    public static final SoundEvent f_12479_ = register("f_12479_");
    public static final net.minecraft.core.Holder.Reference<SoundEvent> f_12490_ = new net.minecraft.core.Holder.Reference<>(register("f_12490_"));
    public static final SoundEvent f_12507_ = register("f_12507_");
    public static final SoundEvent f_12548_ = register("f_12548_");
    public static final SoundEvent f_12550_ = register("f_12550_");
    public static final SoundEvent f_12552_ = register("f_12552_");
    public static final SoundEvent f_12630_ = register("f_12630_");
    public static final SoundEvent f_12640_ = register("f_12640_");
    public static final SoundEvent f_12641_ = register("f_12641_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_144244_ = register("f_144244_");

    static SoundEvent register(String id) { ResourceLocation rl = new ResourceLocation(id); return Registry.register(BuiltInRegistries.SOUND_EVENT, rl, SoundEvent.createVariableRangeEvent(rl)); }
}

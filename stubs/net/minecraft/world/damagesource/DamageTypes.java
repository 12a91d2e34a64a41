// Stand-in for Minecraft's DamageTypes (not served here): the damage type keys hexlove and the stand-in host use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {}

    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));
    public static final ResourceKey<DamageType> GENERIC = key("generic"), GENERIC_KILL = key("generic_kill"), MAGIC = key("magic"),
        INDIRECT_MAGIC = key("indirect_magic"), MOB_ATTACK = key("mob_attack");

    /**
     * The id is the string given, so the SRG-named keys in this class do not carry Minecraft's
     * damage type ids.
     */
    static ResourceKey<DamageType> key(String id) { return ResourceKey.create(REGISTRY, new ResourceLocation(id)); }
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    /** Keys SpellDesiccation excludes; named by their SRG fields, as hexlove reads them. */
    public static final ResourceKey<DamageType> f_268515_ = key("f_268515_"), f_268530_ = key("f_268530_"), f_268440_ = key("f_268440_"),
        f_268493_ = key("f_268493_"), f_268641_ = key("f_268641_"), f_268482_ = key("f_268482_"), f_268679_ = key("f_268679_");
    /** Keys the magical dummy breaks apart under; named by their SRG fields, as hexlove reads them. */
    public static final ResourceKey<DamageType> f_286979_ = key("f_286979_"), f_268724_ = key("f_268724_");
}

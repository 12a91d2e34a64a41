// Stand-in for Minecraft's DamageTypeTags (not served here): only the tags hexlove names.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/** Members come from data/<ns>/tags/damage_type/<path>.json; a tag without a file is empty. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** Fire hits (SpellDesiccation's fire bonus). */
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");
    /** The damage tags SpellDesiccation excludes from its bonus (named here by their field ids). */
    public static final TagKey<DamageType> f_268415_ = tag("f_268415_"), f_268419_ = tag("f_268419_"), f_268549_ = tag("f_268549_"),
        f_268581_ = tag("f_268581_"), f_268725_ = tag("f_268725_");

    private static TagKey<DamageType> tag(String path) { return TagKey.create(DamageTypes.REGISTRY, new ResourceLocation(path)); }
}

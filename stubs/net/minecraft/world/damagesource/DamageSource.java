// Stand-in for Minecraft's DamageSource (not served here): a damage type with its causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causing, direct;

    /**
     * Takes a damage type key here, unlike Minecraft, whose DamageSource holds a registry holder
     * of the type.
     */
    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    public DamageSource(ResourceKey<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    /** is(damage type) */
    public boolean is(ResourceKey<DamageType> key) { return type == key; }
    public boolean m_269533_(ResourceKey<DamageType> key) { return is(key); }
    public ResourceKey<DamageType> typeKey() { return type; }
    public Entity getEntity() { return causing; }
    public Entity m_7639_() { return getEntity(); }
    public Entity getDirectEntity() { return direct; }
    public Entity m_7640_() { return getDirectEntity(); }

    @Override public String toString() { return "DamageSource (" + type.location() + ")"; }
    /** is(tag): whether this source's damage type is in the tag. */
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) { return tag.contains(type.location()); }
    public boolean m_269533_(net.minecraft.tags.TagKey<DamageType> tag) { return is(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return is(key); }
}

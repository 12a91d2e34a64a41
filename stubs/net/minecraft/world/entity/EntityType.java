// Stand-in for Minecraft's EntityType (not served here): a factory with a size, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width, height;

    public EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** create: a new entity of this type in the level, or null when the type has no factory. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public T m_20615_(Level level) { return create(level); }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }
    public String m_20675_() { return getDescriptionId(); }
    public net.minecraft.network.chat.Component getDescription() { return net.minecraft.network.chat.Component.m_237115_(getDescriptionId()); }
    public net.minecraft.network.chat.Component m_20676_() { return getDescription(); }

    @Override public String toString() { ResourceLocation id = getKey(this); return id == null ? "unregistered entity type" : id.toString(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return tag.contains(getKey(this)); }
    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) { return is(tag); }
    /** The boss types SpellPacify leaves alone (plain, unregistered sizes). */
    public static final EntityType<Entity> f_20565_ = new EntityType<>(null, 16F, 8F), f_20496_ = new EntityType<>(null, 0.9F, 3.5F),
        f_217015_ = new EntityType<>(null, 0.9F, 2.9F), f_20563_ = new EntityType<>(null, 2F, 2F);
    /** fireImmune: the stand-in's types are built without fire immunity. */
    public boolean fireImmune() { return false; }
    public boolean m_20672_() { return fireImmune(); }
}

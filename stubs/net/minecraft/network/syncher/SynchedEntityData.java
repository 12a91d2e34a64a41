// Stand-in for Minecraft's SynchedEntityData (not served here): per-entity values by accessor id, ids allocated per class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next free id for this class, after its superclasses' ids. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }
    private static int nextId(Class<?> c) {
        if (NEXT_ID.containsKey(c)) return NEXT_ID.get(c);
        return c == Entity.class || c.getSuperclass() == null ? 0 : nextId(c.getSuperclass());
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass());
        values.put(key.id(), value);
    }
    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data item " + key.id() + " in " + entity.getClass());
        return (T) values.get(key.id());
    }
    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        if (!java.util.Objects.equals(values.get(key.id()), value)) {
            values.put(key.id(), key.serializer().copy(value));
            entity.m_7350_(key);
        }
    }
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { return m_135353_(owner, serializer); }
    public <T> void define(EntityDataAccessor<T> key, T value) { m_135372_(key, value); }
    public <T> T get(EntityDataAccessor<T> key) { return m_135370_(key); }
    public <T> void set(EntityDataAccessor<T> key, T value) { m_135381_(key, value); }
}

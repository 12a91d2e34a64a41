// Stand-in for Minecraft's SynchedEntityData (not served here): per-entity values by accessor id, ids allocated per class;
// changed values are marked dirty and packed for the client's copy of the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.LinkedHashSet;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();
    /** The defined accessors with their defaults, by id, and the ids set to a new value since the last packDirty. */
    private final Map<Integer, EntityDataAccessor<?>> keys = new LinkedHashMap<>();
    private final Map<Integer, Object> defaults = new HashMap<>();
    private final Set<Integer> dirty = new LinkedHashSet<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next free id for this class, after its superclasses' ids. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // Ids have no upper bound here, while Minecraft's defineId throws IllegalArgumentException
        // once an id passes 254.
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
        keys.put(key.id(), key);
        defaults.put(key.id(), value);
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
            dirty.add(key.id());
            entity.m_7350_(key);
        }
    }
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) { return m_135353_(owner, serializer); }
    public <T> void define(EntityDataAccessor<T> key, T value) { m_135372_(key, value); }
    public <T> T get(EntityDataAccessor<T> key) { return m_135370_(key); }
    public <T> void set(EntityDataAccessor<T> key, T value) { m_135381_(key, value); }

    /** packDirty: the values set since the last call, or null when none was. */
    public List<DataValue<?>> packDirty() {
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> out = pack(dirty);
        dirty.clear();
        return out;
    }
    /** getNonDefaultValues: every value that differs from its default, or null when none does. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = pack(keys.keySet().stream().filter(id -> !Objects.equals(values.get(id), defaults.get(id))).toList());
        return out.isEmpty() ? null : out;
    }
    private List<DataValue<?>> pack(Iterable<Integer> ids) {
        List<DataValue<?>> out = new ArrayList<>();
        for (int id : ids) out.add(packed(keys.get(id)));
        return out;
    }
    @SuppressWarnings("unchecked")
    private <T> DataValue<T> packed(EntityDataAccessor<T> key) { return DataValue.create(key, (T) values.get(key.id())); }
    /** assignValues: values packed by the server's entity, set on the client's copy, which hears of each. */
    public void assignValues(List<DataValue<?>> in) {
        // Each value's serializer is not checked against its slot here, while Minecraft's
        // assignValues throws IllegalStateException on a mismatch and then also calls the entity's
        // list-wide onSyncedDataUpdated.
        for (DataValue<?> v : in) {
            values.put(v.id(), v.value());
            entity.m_7350_(keys.get(v.id()));
        }
    }

    /** One value as the server sends it: its accessor id, serializer and a copy of the value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> key, T value) { return new DataValue<>(key.id(), key.serializer(), key.serializer().copy(value)); }
    }
}

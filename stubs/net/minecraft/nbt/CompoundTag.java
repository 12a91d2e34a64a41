// Stand-in for Minecraft's CompoundTag (not served here): only what hexlove calls.
// A real map of tags; a missing or mistyped key reads as the game's default (0, false, "", empty).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }
    @Override public String getAsString() { return toString(); }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public Tag get(String key) { return tags.get(key); }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? 0 : t.getId(); }

    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean m_128441_(String key) { return contains(key); }
    public boolean contains(String key, int type) {
        byte id = getTagType(key);
        return id == type || (type == TAG_ANY_NUMERIC && Number.class.isInstance(value(key)));
    }
    public boolean m_128425_(String key, int type) { return contains(key, type); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean m_128456_() { return isEmpty(); }
    public void remove(String key) { tags.remove(key); }
    public void m_128473_(String key) { remove(key); }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag m_128365_(String key, Tag tag) { return put(key, tag); }
    public void putByte(String key, byte v) { tags.put(key, new Value(TAG_BYTE, v)); }
    public void m_128344_(String key, byte v) { putByte(key, v); }
    public void putInt(String key, int v) { tags.put(key, new Value(TAG_INT, v)); }
    public void m_128405_(String key, int v) { putInt(key, v); }
    public void putLong(String key, long v) { tags.put(key, new Value(TAG_LONG, v)); }
    public void m_128356_(String key, long v) { putLong(key, v); }
    public void putFloat(String key, float v) { tags.put(key, new Value(TAG_FLOAT, v)); }
    public void m_128350_(String key, float v) { putFloat(key, v); }
    public void putDouble(String key, double v) { tags.put(key, new Value(TAG_DOUBLE, v)); }
    public void m_128347_(String key, double v) { putDouble(key, v); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void m_128379_(String key, boolean v) { putBoolean(key, v); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void m_128359_(String key, String v) { putString(key, v); }
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new Value(TAG_INT_ARRAY, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }
    public void m_128362_(String key, UUID id) { putUUID(key, id); }

    private Object value(String key) { return tags.get(key) instanceof Value v ? v.data : null; }
    private Number number(String key) { return value(key) instanceof Number n ? n : 0; }

    public byte getByte(String key) { return number(key).byteValue(); }
    public byte m_128445_(String key) { return getByte(key); }
    public int getInt(String key) { return number(key).intValue(); }
    public int m_128451_(String key) { return getInt(key); }
    public long getLong(String key) { return number(key).longValue(); }
    public long m_128454_(String key) { return getLong(key); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public float m_128457_(String key) { return getFloat(key); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public double m_128459_(String key) { return getDouble(key); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public boolean m_128471_(String key) { return getBoolean(key); }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public String m_128461_(String key) { return getString(key); }
    public boolean hasUUID(String key) { return value(key) instanceof int[] a && a.length == 4; }
    public boolean m_128403_(String key) { return hasUUID(key); }
    /**
     * A value that is present but of the wrong type or too short fails here with a cast, null or
     * index error, where the game throws IllegalArgumentException.
     */
    public UUID getUUID(String key) {
        int[] a = (int[]) value(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    public UUID m_128342_(String key) { return getUUID(key); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public CompoundTag m_128469_(String key) { return getCompound(key); }
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }
    public ListTag m_128437_(String key, int type) { return getList(key, type); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map's own form, {key=value, ...}, not the game's SNBT text such as {key:1b}.
     */
    @Override public String toString() { return tags.toString(); }

    /** A number or an int array, tagged with its NBT id. */
    private record Value(byte id, Object data) implements Tag {
        @Override public byte getId() { return id; }
        @Override public Tag copy() { return data instanceof int[] a ? new Value(id, a.clone()) : this; }
        /**
         * Gives the bare number or the Arrays form, such as 1 or [1, 2, 3, 4]; the game's text
         * carries a type suffix or prefix, as 1b or [I;1,2,3,4].
         */
        @Override public String getAsString() { return data instanceof int[] a ? Arrays.toString(a) : String.valueOf(data); }
        @Override public boolean equals(Object o) { return o instanceof Value v && v.id == id && Arrays.deepEquals(new Object[] {data}, new Object[] {v.data}); }
        @Override public int hashCode() { return Arrays.deepHashCode(new Object[] {data}); }
    }
}

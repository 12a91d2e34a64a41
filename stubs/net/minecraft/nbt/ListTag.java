// Stand-in for Minecraft's ListTag (not served here): only what hexlove calls. A real list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }
    @Override public ListTag copy() { ListTag c = new ListTag(); list.forEach(t -> c.list.add(t.copy())); return c; }
    @Override public String getAsString() { return list.toString(); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * Takes a tag of any type here, while Minecraft's ListTag.set throws
     * UnsupportedOperationException when the tag's type differs from the list's.
     */
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) {
        if (!list.isEmpty() && t.getId() != getElementType()) throw new UnsupportedOperationException("mixed tag types in a list");
        list.add(i, t);
    }
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public double getDouble(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag d ? d.getAsDouble() : 0.0; }
    public String getString(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : ""; }
}

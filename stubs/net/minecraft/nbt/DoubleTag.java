// Stand-in for Minecraft's DoubleTag (not served here): one double, as entities save their position and motion.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return String.valueOf(data); }
    public double getAsDouble() { return data; }
    @Override public boolean equals(Object o) { return o instanceof DoubleTag d && d.data == data; }
    @Override public int hashCode() { return Double.hashCode(data); }
}

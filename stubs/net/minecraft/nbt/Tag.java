// Stand-in for Minecraft's NBT Tag (not served here): only what hexlove calls.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
        TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    byte getId();
    Tag copy();
    String getAsString();

    /** m_7916_: getAsString */
    default String m_7916_() { return getAsString(); }
}

// Stand-in for Minecraft's ContainerData (not served here): int slots a menu syncs.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();

    default int m_6413_(int index) { return get(index); }
    default void m_8050_(int index, int value) { set(index, value); }
    default int m_6499_() { return getCount(); }
}

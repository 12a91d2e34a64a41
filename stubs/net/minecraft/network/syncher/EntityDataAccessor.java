// Stand-in for Minecraft's EntityDataAccessor (not served here): a synched-data slot id with its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    /** getId */
    public int m_135015_() { return id; }
}

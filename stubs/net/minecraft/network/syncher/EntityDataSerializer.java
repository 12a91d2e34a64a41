// Stand-in for Minecraft's EntityDataSerializer (not served here): copies a value; the stand-in keeps values in process.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}

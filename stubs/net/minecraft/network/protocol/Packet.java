// Stand-in for Minecraft's Packet (not served here): only what hexlove calls.
package net.minecraft.network.protocol;

/** A message to a listener of type T; the stand-in sends nothing over a wire. */
public interface Packet<T> {}

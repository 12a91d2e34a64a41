// Stand-in for Minecraft's ClientGamePacketListener (not served here): only what hexlove calls.
package net.minecraft.network.protocol.game;

/**
 * Declares no handler methods, unlike Minecraft's.
 */
public interface ClientGamePacketListener {}

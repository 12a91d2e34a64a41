// Stand-in for Minecraft's ItemDisplayContext (not served here): only what hexlove calls.
package net.minecraft.world.item;

/**
 * Three of Minecraft's nine display contexts, so the order and ordinals differ.
 */
public enum ItemDisplayContext { NONE, FIXED, GROUND }

// Stand-in for Minecraft's DifficultyInstance (not served here): only what hexlove names (a finalizeSpawn parameter).
package net.minecraft.world;

/**
 * Empty here, unlike Minecraft's, which holds difficulty values.
 */
public class DifficultyInstance {}

// Stand-in for Minecraft's MobSpawnType (not served here): only what hexlove names (a finalizeSpawn parameter).
package net.minecraft.world.entity;

/**
 * Empty here; the game's MobSpawnType has NATURAL, SPAWNER and other spawn reasons.
 */
public enum MobSpawnType {}

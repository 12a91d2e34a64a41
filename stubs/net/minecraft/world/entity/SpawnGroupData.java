// Stand-in for Minecraft's SpawnGroupData (not served here): only what hexlove names (a finalizeSpawn parameter and result).
package net.minecraft.world.entity;

public interface SpawnGroupData {}

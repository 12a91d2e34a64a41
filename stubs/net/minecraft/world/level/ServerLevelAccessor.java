// Stand-in for Minecraft's ServerLevelAccessor (not served here): only what hexlove names (a finalizeSpawn parameter).
package net.minecraft.world.level;

public interface ServerLevelAccessor {}

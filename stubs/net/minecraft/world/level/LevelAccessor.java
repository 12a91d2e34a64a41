// Stand-in for Minecraft's LevelAccessor (not served here).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {}

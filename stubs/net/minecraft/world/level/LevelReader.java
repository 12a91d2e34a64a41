// Stand-in for Minecraft's LevelReader (not served here).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {}

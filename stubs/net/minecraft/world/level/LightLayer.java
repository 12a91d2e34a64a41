// Stand-in for Minecraft's LightLayer (not served here): only what hexlove calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }

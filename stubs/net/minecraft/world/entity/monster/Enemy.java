// Stand-in for Minecraft's Enemy (not served here): only what hexlove calls (an `is Enemy` test).
package net.minecraft.world.entity.monster;

public interface Enemy {}

// Stand-in for Minecraft's FlyingAnimal (not served here): only what hexlove calls (an `is FlyingAnimal` test).
package net.minecraft.world.entity.animal;

/**
 * Declares no isFlying method, unlike Minecraft's FlyingAnimal interface.
 */
public interface FlyingAnimal {}

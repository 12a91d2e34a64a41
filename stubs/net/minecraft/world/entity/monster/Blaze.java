// Stand-in for Minecraft's Blaze (not served here): only what hexlove calls (an `is Blaze` test).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Adds no fireball attack, unlike Minecraft's blaze.
 */
public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) { super(type, level); }
}

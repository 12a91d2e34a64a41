// Stand-in for Minecraft's Creeper (not served here): only what hexlove calls (an `is Creeper` test).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Has no swelling or explosion, unlike Minecraft's creeper.
 */
public class Creeper extends Monster implements Enemy {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
}

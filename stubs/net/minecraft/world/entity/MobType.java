// Stand-in for Minecraft's MobType (not served here): only what hexlove calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType UNDEFINED = new MobType(), f_21640_ = UNDEFINED;
    public static final MobType UNDEAD = new MobType(), f_21641_ = UNDEAD;
    public static final MobType ARTHROPOD = new MobType(), f_21642_ = ARTHROPOD;
    public static final MobType ILLAGER = new MobType(), f_21643_ = ILLAGER;
    public static final MobType WATER = new MobType(), f_21644_ = WATER;
}

// Stand-in for Minecraft's HumanoidArm (not served here): only what hexlove calls.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT;
    /** getOpposite */
    public HumanoidArm m_20828_() { return this == LEFT ? RIGHT : LEFT; }
}

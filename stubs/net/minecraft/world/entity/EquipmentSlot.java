// Stand-in for Minecraft's EquipmentSlot (not served here).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
    public Type getType() { return this == MAINHAND || this == OFFHAND ? Type.HAND : Type.ARMOR; }
    public Type m_20743_() { return getType(); }
    public enum Type { HAND, ARMOR }
}
